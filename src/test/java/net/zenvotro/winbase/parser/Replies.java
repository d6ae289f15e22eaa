package net.zenvotro.winbase.parser;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test set-up (not a test): collects ParserManager callbacks, which come on other threads.
 */
class Replies implements IParserListener {

    private final BlockingQueue<Object[]> mQueue = new LinkedBlockingQueue<Object[]>();
    /** type and local error message of the reply last taken by next() */
    int mType;
    String mMsg;

    @Override
    public void onResult(int type, int reqCode, Response response, String msg) {
        mQueue.add(new Object[] {type, response, msg});
    }

    /** The next reply, waiting up to 10 s. */
    Response next() throws InterruptedException {
        Object[] r = mQueue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply within 10 s", r);
        mType = (Integer) r[0];
        mMsg = (String) r[2];
        return (Response) r[1];
    }
}
