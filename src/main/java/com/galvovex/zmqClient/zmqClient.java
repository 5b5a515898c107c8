/*
 * Empty public class with no fields, methods or constructors.
 */
package com.galvovex.zmqClient;

public class zmqClient {
}
