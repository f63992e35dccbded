/*
 * Derives a logger tag from the calling class, read off the stack.
 */
package com.dravilix.base.utils.log;

/**
 * Makes {@link Logger}s tagged with the simple name of the class that asks for one.
 */
public class LoggerFactory {

    public static Logger getLogger() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 1 is the caller of getLogger, so a.b.Foo gives the tag Foo.
        String className = stack.length > 1 ? stack[1].getClassName() : LoggerFactory.class.getName();
        return new Logger(className.substring(className.lastIndexOf('.') + 1));
    }
}
