/*
 * Drives VideoParserPipe with a ScriptedParser whose startParse logs the task and finishes it at
 * once with the state the test sets. A Recorder collects every completion. The tests check that
 * tasks wait until the parser status is Ok and that failures are retried while only one result is
 * reported. They also check how parser status and parse states are mapped.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;
import android.os.Looper;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoParsePipelineTest {

    /** A parser whose engine answers with the state the test gives it. */
    static class ScriptedParser extends VideoParser {
        /**
         * One entry per startParse call, so its size counts attempts, retries included.
         */
        final List<ParserTask> started = new ArrayList<ParserTask>();
        ParseState answer = ParseState.Success;

        ScriptedParser(Context context) {
            super(context);
        }

        @Override
        protected void startParse(ParserTask task) {
            started.add(task);
            // Finishes the task synchronously inside startParse, with a play URL only on Success
            // and null otherwise.
            dispatchTaskFinish(task.getTaskId(), answer, answer == ParseState.Success ? "qdiv://play.mp4" : null);
        }

        @Override
        public void release() {
        }
    }

    static class Recorder implements ParseCallback {
        final List<ParseState> states = new ArrayList<ParseState>();
        final List<String> results = new ArrayList<String>();

        @Override
        public void onTaskStart(String taskId, int index) {
        }

        @Override
        public void onParseComplete(ParseState state, ParserTask task, String result) {
            states.add(state);
            results.add(result);
        }
    }

    @Test
    public void tasksWaitForTheParserThenReportOnce() {
        ScriptedParser parser = new ScriptedParser(RuntimeEnvironment.getApplication());
        VideoParserPipe pipe = new VideoParserPipe(RuntimeEnvironment.getApplication(), parser);
        Recorder recorder = new Recorder();

        pipe.parseVideo("md1", "http://site/v1", recorder);
        // No parse starts while the parser status is not yet Ok.
        assertTrue(parser.started.isEmpty());
        assertEquals(PipeConfigState.UnInit, VideoParsePipe.toConfigState(pipe.getParserStatus()));

        parser.setParserStatus(ParserStatus.Ok);
        // Switching the status to Ok queues the waiting task on the main looper; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, parser.started.size());
        assertEquals(1, recorder.states.size());
        assertEquals(ParseState.Success, recorder.states.get(0));
        assertEquals("qdiv://play.mp4", recorder.results.get(0));
        assertEquals(PipeConfigState.Ok, VideoParsePipe.toConfigState(pipe.getParserStatus()));
    }

    @Test
    public void failuresAreRetriedBeforeTheyAreReported() {
        ScriptedParser parser = new ScriptedParser(RuntimeEnvironment.getApplication());
        VideoParserPipe pipe = new VideoParserPipe(RuntimeEnvironment.getApplication(), parser);
        parser.setParserStatus(ParserStatus.Ok);
        // Every attempt ends in TimeOut, so the pipe must retry and finally report the timeout
        // once.
        parser.answer = ParseState.TimeOut;
        Recorder recorder = new Recorder();

        pipe.parseVideo("md2", "http://site/v2", recorder);
        shadowOf(Looper.getMainLooper()).idle();

        // More than one start shows a retry happened, yet the callback fired only once.
        assertTrue(parser.started.size() > 1);
        assertEquals(1, recorder.states.size());
        assertEquals(VideoParseState.TimeOut, VideoParsePipe.toParseState(recorder.states.get(0)));
        // RequestError is expected to map to ParserError.
        assertEquals(VideoParseState.ParserError, VideoParsePipe.toParseState(ParseState.RequestError));
    }
}
