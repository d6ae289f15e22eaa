/*
 * Measures download speed by streaming an HTTP GET body and counting bytes, reporting progress to
 * a SpeedCallback. start blocks its calling thread until the body ends, ten seconds pass, stop is
 * called or an error occurs. stop is meant for another thread: it clears running and closes the
 * shared stream, which breaks the blocked read. SimpleSpeedCallback turns byte counts into a
 * two-decimal rate and writes it to a TextView through ForeTask.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.widget.TextView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.task.ForeTask;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSpeedTest {
	
	public final static String UTF8 = "UTF-8";
	
	public static interface SpeedCallback {
		public void update(long totalMillSeconds, int totalBytes);
		public void onError(String msg);
	}
	
	public static class SimpleSpeedCallback implements SpeedCallback {

		private TextView view;
		
		public SimpleSpeedCallback(TextView view) {
			this.view = view;
		}
		
		public void setTextView(TextView view) {
			this.view = view;
		}

		@Override
		public void update(long totalMillSeconds, int totalBytes) {
			// Bytes per millisecond, numerically kilobytes per second; zero elapsed time counts as
			// one to avoid dividing by zero. Example: 51200 bytes in 1000 ms shows "51.20".
			float kbps = totalBytes*1.0f / (totalMillSeconds == 0 ? 1 : totalMillSeconds);
			String speed = String.format("%.2f", kbps);
			updateView(speed);
		}

		@Override
		public void onError(String msg) {
			updateView(msg);
		}
		
		private void updateView(final String msg) {
			new ForeTask() {
				
				@Override
				public void onFore() {
					String fmsg = formatMessage(msg);
					view.setText(fmsg);
				}
				
			}.start();
		}
		
		/**
		 * Override point for subclasses to wrap the rate or error text before it is displayed.
		 */
		protected String formatMessage(String msg) {
			return msg;
		}
	}
	
	private final int maxSeconds;
	/**
	 * volatile because start reads and writes these on its own thread while stop, called
	 * elsewhere, clears running and closes the stream.
	 */
	private volatile InputStream is;
	private volatile boolean running;
	
	public HttpSpeedTest() {
		running = false;
		maxSeconds = 10;
		is = null;
	}
	
	public void start(String url, SpeedCallback callback) {
		running = true;
		
		try {
			long start = System.currentTimeMillis();
			is = httpGetStream(url);
			byte[] buf = new byte[4096];
			int count = 0;
			int read = -1;
			long updateTime = 0;
			while(running) {
				// If the status was not 2xx, is is null, this read throws,
				// and the error goes to onError.
				read = is.read(buf);
				if (read == -1) {
					break;
				}
				else {
					count += read;
					// 超时结束
					long curr = System.currentTimeMillis();
					long millSec = curr - start;
					if (millSec >= maxSeconds * 1000) {
						break;
					}
					else if ((millSec / 500) > updateTime){
						updateTime = millSec / 500;
						// 500毫秒刷新一次
						callback.update(millSec, count);
					}
				}
				
			}
			
			long curr = System.currentTimeMillis();
			long millSec = curr - start;
			// When the loop ends without an exception (end of body, time limit, or running cleared
			// between reads), this final report carries the full count.
			callback.update(millSec, count);
			
		} catch(Exception e) {
			e.printStackTrace();
		
			// After stop, running is false, so the exception from the closed stream is swallowed
			// instead of reported.
			if (running) {
				callback.onError(e.getLocalizedMessage());
			}
			
		} finally {
			// Closing the wrapped stream also shuts down this request's HTTP client.
			if (is != null) {
				try {
					is.close();
				} catch(Exception e) {
					
				}
			}
		}

		running = false;
	}
	
	public void stop() {
		running = false;
		if (is != null) {
			try {
				is.close();
			} catch(Exception e) {
				
			}
		}
	}
	
	private static InputStream httpGetStream(String url) {
		InputStream bis = null;
		
		try {
			HttpResponse r = httpGetResponseOK(url);
			if (r != null) {
				bis = r.getEntity().getContent();
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
			throw e1 instanceof RuntimeException ? (RuntimeException) e1 : new RuntimeException(e1);
		}
		
		return bis;
	}

	/**
	 * Returns the response only for status 200–299. For any other status it returns null; an
	 * exception is rethrown unchecked.
	 */
	private static HttpResponse httpGetResponseOK(String url) {
		HttpResponse response = null;
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpHost proxyHost = new HttpHost("192.168.1.158", 8080);
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		HttpGet req = new HttpGet(url);
		
		try {
			response = client.execute(req);
			int code = 0;
			
			code = response.getStatusLine().getStatusCode();
			if (code >= 200 && code <= 299) {
				// Closing the content stream also shuts down this client's connection manager.
				response.setEntity(new HttpEntityWrapper(response.getEntity()) {
					@Override
					public InputStream getContent() throws IOException {
						return new FilterInputStream(super.getContent()) {
							@Override
							public void close() throws IOException {
								try {
									super.close();
								} finally {
									client.getConnectionManager().shutdown();
								}
							}
						};
					}
				});
				return response;
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
			client.getConnectionManager().shutdown();
			throw new RuntimeException(e1);
		}
		
		// Reached only for a status outside 200–299; the response is dropped and the client shut
		// down at once.
		client.getConnectionManager().shutdown();
		return null;
	}
	
}
