package com.galvovex.cebx.internal.utils;

import com.galvovex.dps.utils.base64.Base64Transform;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * <p><b>Description:</b><p>
 * 加解密类,具体按照加解密文档说明进行加解密
 * */
public class EnDeCryption {

	static {
		// A load failure is only printed and the class still loads. Each native method then throws
		// UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("EnDeCryption");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * resDecode
	 * 
	 * @param resPath
	 *            resPath
	 * @return boolean
	 */
	public static boolean resDecode(String resPath) {
		// A null path returns false without calling native code.
		if (resPath != null)
			return decodeRes(resPath);
		return false;
	}

	/**
	 * resEncode
	 * 
	 * @param resPath
	 *            resPath
	 * @return boolean
	 */
	public static boolean resEncode(String resPath) {
		if (resPath != null)
			return encodeRes(resPath);
		return false;
	}

	/**
	 * exfcXmlEncode
	 * 
	 * @param buffer
	 *            buffer
	 * @param uid
	 *            uid
	 * @return byte[]
	 */
	public synchronized static byte[] exfcXmlEncode(byte[] buffer, byte[] uid) {
		// Synchronized on the class, so only one XML encode or decode runs at a time. resDecode
		// and resEncode are not synchronized.
		return encodeExfcXml(buffer, uid);
	}

	/**
	 * exfcXmlDecode
	 * 
	 * @param xmlpath
	 *            xmlpath
	 * @param uid
	 *            uid
	 * @return String
	 */
	public synchronized static String exfcXmlDecode(String xmlpath, byte[] uid) {
		return decodeExfcXml(xmlpath, uid);
	}

	/**
	 * provoiding like mainXml decode
	 */
	public synchronized static String mainXmlDecode(String xmlPath,
			String guid, String udid) {

		try {
			// The key input is udid followed by guid, in UTF-8, before random derives the key.
			byte[] bt = (udid + guid).getBytes("utf-8");
			bt = EnDeCryption.random(bt);
			byte[] buffer = FileUtils.ReadFileByBytes(xmlPath);
			/****** 经过Base64变换后的main.xml *******/
			String mainxmlFileString = new String(buffer);

			String b64MainXmlString = Base64Transform
					.decode(mainxmlFileString);

			/****************变换后***********************/
			byte[] b64Mainxml = b64MainXmlString.getBytes("iso-8859-1");
			byte[] mainXmlByte = EnDeCryption.decodeMainXml(b64Mainxml, bt);
			return new String(mainXmlByte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure ends here with null, including a missing file, because ReadFileByBytes then
		// returns null and new String(null) throws.
		return null;
	}


	// /////////////////////////////////////////////////////////////////////////

	/**
	 * JNI调用
	 * 
	 * @param resDir
	 *            文件保存绝对路径
	 * 
	 * */
	private static native boolean encodeRes(String resDir);

	/**
	 * JNI调用
	 * 
	 * @param resDir
	 *            文件保存绝对路径
	 * 
	 * */
	private static native boolean decodeRes(String resDir);

	/**
	 * JNI调用
	 * 
	 * @param _xmlStr
	 *            XML_Str
	 * @param key
	 *            编译密钥
	 * 
	 * */
	private static native byte[] encodeExfcXml(byte[] _xmlStr, byte[] key);

	/**
	 * JNI调用
	 * 
	 * @param xmlPath
	 *            XML_path
	 * @param key
	 *            密钥
	 * 
	 * */
	private static native String decodeExfcXml(String xmlPath, byte[] key);

	/**
	 * JNI调用,解密main.xml
	 * */
	private static native byte[] decodeMainXml(byte[] mainxmlString,
			byte[] byteKey);

	/**
	 * JNI调用,由udid和guid生成解密密钥
	 * */
	private static native byte[] random(byte[] keyMd5);

}
