/*
 * Abstract type with no members, held by the asynchronous request tasks.
 */
package cn.jiguang.net;

public abstract class Callback {
}
