package com.garralia.json_rpc_client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to execute are batched: each call starts a thread, and the thread that is first in the
 * list sends every queued request as one JSON-RPC array.
 */
public abstract class JSON_RPC_Client {
	
	private ReentrantLock lock = new ReentrantLock();
	private LinkedList<Thread> threads = new LinkedList<Thread>();
	private LinkedList<JSONObject> requests = new LinkedList<JSONObject>();
	private ConcurrentHashMap<Long, JSONObject> responses = new ConcurrentHashMap<Long, JSONObject>();

	protected abstract String getServiceURL();

	/**
	 * Preforms the request
	 * @param listener is called upon completion
	 * @param method JSON-RPC data member 'method'
	 * @param params JSON-RPC data member 'params'
	 */
	protected void execute(final OnResultListener listener, final String method, final JSONObject params)
	{		
		// The lock is held while the new thread is added to the list, so a started thread cannot
		// run its peek check before it is listed.
		lock.lock();

		Thread thread = new Thread(new Runnable() {
			public void run() {

				final JSONObject request = new JSONObject();
				try {
					request.put("jsonrpc", "2.0");
					request.put("method", method);
					request.put("params", params);
					// The id is the worker thread's id, which is how each thread later finds its
					// own response in the batch result.
					request.put("id", Thread.currentThread().getId());
				} catch (JSONException e) {
					listener.onError(e, null);
					return;
				}
				lock.lock();
				requests.add(request);
				lock.unlock();
				
				// wait for other similar requests to be added to the queue
				try {
					// Requests added by other calls during this half second are sent in the same
					// batch.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}								
				
				Exception batchError = null;
				lock.lock();
				// Only the thread at the head of the list sends the batch. The others wait until
				// the batch holding their request is answered, or until they are at the head.
				while (threads.peek() != Thread.currentThread() && !responses.containsKey(Thread.currentThread().getId()))
				{
					lock.unlock();
					try {
						synchronized(threads)
						{
							threads.wait(100);
						}
					}
					catch (InterruptedException e) {
						return;
					}
					lock.lock();
				}
				if(!responses.containsKey(Thread.currentThread().getId()))
				{
					// if first in the queue, do the batch execution
					
					// concatenate the requests, still holding the lock so none is added meanwhile
					JSONArray jsonArray = new JSONArray();					
					for (JSONObject jsonObject : requests)
						jsonArray.put(jsonObject);
					requests.clear();
					lock.unlock();
					
					// invoke batch request					
					try
					{
						JSONArray jsonArrayResults = null;
						// Responses left from an earlier batch are removed before the new results
						// are stored.
						responses.clear();
						jsonArrayResults = execute(jsonArray);						
						for(int i=0;i<jsonArrayResults.length();i++)
						{
							JSONObject jsonObjectResult = jsonArrayResults.getJSONObject(i);
							Long id = jsonObjectResult.getLong("id");
							responses.put(id, jsonObjectResult);
						}							
					}
					catch(Exception e)
					{
						// The sending thread reports the failure once, below. The other threads of
						// the batch find no response, send in their turn at the head, and report
						// that batch's error or "response is null".
						batchError = e;
					}
					
					synchronized (threads) {
						// This wakes every waiting thread, including those whose requests were in
						// an earlier batch.
						threads.notifyAll();
					}						
								
				}
				else
				{
					lock.unlock();
				}
				
				// The response is looked up by this thread's id, which matches the "id" member of
				// its request.
				final JSONObject jsonObjectResult = responses.get(Thread.currentThread().getId());
				
				if(jsonObjectResult == null)
				{
					listener.onError(batchError != null ? batchError : new Exception("response is null"), null);
				}
				else if(jsonObjectResult.has("error"))
				{
					try {
						JSONObject jsonObjectError = jsonObjectResult.getJSONObject("error");
						listener.onError(new APIException(jsonObjectError.optInt("code"), jsonObjectError.optString("message")), jsonObjectError);
					} catch (Exception e) {
						listener.onError(e, null);
					}
				} 
				else
				{
					try {
						// The listener gets null when "result" is missing or is not a JSON object.
						JSONObject jsonObjectGetResult = jsonObjectResult.optJSONObject("result");
						listener.onResult(jsonObjectGetResult);
					} catch (Exception e) {
						listener.onError(e, null);
					}
				}				
							
				lock.lock();
				// Removing this thread lets the next listed thread become the head and send the
				// next batch.
				threads.remove(Thread.currentThread());
				lock.unlock();
			}
    	});
		
		threads.add(thread);
		thread.start();
		lock.unlock();
	}

	protected interface OnResultListener
	{
		void onResult(JSONObject result) throws JSONException;
		void onError(Exception exception, JSONObject error);
	}
	
	protected interface OnApiResultListener
	{
		void onError(Exception exception);
	}

	/**
	 * Transmit array of JSON objects to backend and receive array of JSON object.
	 * If it fails, it fails.	
	 * @param json array of JSON objects
	 * @return Return array of JSON objects
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws APIException
	 * @throws JSONException
	 * @throws InterruptedException
	 * @throws UnknownHostException
	 * @throws HttpHostConnectException
	 */
	private JSONArray execute(JSONArray json) throws ClientProtocolException, IOException, IllegalStateException, APIException, JSONException, InterruptedException, HttpHostConnectException, UnknownHostException {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(getServiceURL());
		httpPost.addHeader("Content-type", "application/json");
		httpPost.setEntity(new ByteArrayEntity(json.toString().getBytes("utf-8")));					

		Log.i("API", json.toString(2));		
		
		long nsStartExecute = System.nanoTime();
		// The request is sent on a new client each time, and the response is read completely
		// before returning.
		HttpResponse responce = client.execute(httpPost);
		long nsTimeExecuteNS = System.nanoTime() - nsStartExecute;
		Log.i("API", String.format("Excecution time: %.0fms", nsTimeExecuteNS/Math.pow(10, 6)));				
		
		// This also clears the interrupt flag of the thread.
		if(Thread.interrupted())
		{
			Log.i("API", "API-call interrupted");
			throw new InterruptedException("API-call interrupted");
		}		
		
		nsStartExecute = System.nanoTime();
		String string = readStreamToString(responce.getEntity().getContent());
		nsTimeExecuteNS = System.nanoTime() - nsStartExecute;
		Log.i("API", String.format("Read time: %.0fms", nsTimeExecuteNS/Math.pow(10, 6)));
		
		json = new JSONArray(string);
		
		Log.i("API", json.toString(2));
		
		return json;
	}
	
	private static String readStreamToString(InputStream stream) throws IOException {
		// Open the InputStream
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		IOException readError = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, including the last one. A read error is
				// thrown once the stream is closed, so partial text is never parsed.
				stringBuilder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			readError = e;
		}

		// Close the InputStream
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (readError != null)
			throw readError;

		return stringBuilder.toString();
	}
	
	public interface AwaitListener {
		void onDone();
	}
}
