/*
 * Checks that ZmqMsg decodes "type=01" text to a null Msg when the JSON is cut off or is an array,
 * and that fields missing from the JSON object read back as -1.
 */
package com.galvovex.dps.core.broadcast.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Decoding of received messages, whose JSON goes through JsonBinder. */
public class ZmqMsgTest {
	@Test
	public void textThatIsNoMsgGivesNoMsg() throws Exception {
		assertNull(new ZmqMsg("type=01{\"role\":0,\"message\":{\"type\":".getBytes("utf-8")).getMsg());
		assertNull(new ZmqMsg("type=01[\"c1\",\"t1\"]".getBytes("utf-8")).getMsg());
	}

	@Test
	public void absentFieldsKeepTheirDefaults() throws Exception {
		// Only role and userID are given, so the asserts on type and pageNum see the values an
		// unset field decodes to.
		Msg msg = new ZmqMsg("type=01{\"role\":1,\"message\":{\"userID\":\"s1\"}}".getBytes("utf-8")).getMsg();
		assertEquals(1, msg.getRole());
		assertEquals(-1, msg.getMessage().getType());
		assertEquals(-1, msg.getMessage().getPageNum());
	}
}
