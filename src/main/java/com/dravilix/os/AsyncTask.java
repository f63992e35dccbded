package com.dravilix.os;

/**
 * The app's AsyncTask: the framework's, under the package the callers import.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
