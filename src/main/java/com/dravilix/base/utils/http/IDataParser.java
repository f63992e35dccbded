/*
 * Contract for turning a response body string into a result object.
 */
package com.dravilix.base.utils.http;

/**
 * Turns the body of an HTTP answer into the object handed to the request's listener.
 */
public interface IDataParser {

    Object parseData(String data);
}
