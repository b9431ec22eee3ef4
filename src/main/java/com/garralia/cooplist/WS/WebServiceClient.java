/*
 * Wraps each remote operation (sign-in, account creation, lists, items, shares, push registration
 * and user search) as a JSON-RPC call made through the inherited execute method. Each public
 * method builds a JSONObject of parameters and hands execute an anonymous OnResultListener, which
 * turns the reply into model objects and passes them to the caller's listener. Every listener
 * interface extends OnApiResultListener, whose onError receives both parameter-building failures
 * and RPC errors. Every callback checks the listener for null, so passing null makes a call
 * fire-and-forget. Most calls send the static UUID, which nothing in this class assigns.
 */
package com.garralia.cooplist.WS;

import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.model.Share;
import com.garralia.cooplist.model.User;
import com.garralia.json_rpc_client.JSON_RPC_Client;
import com.garralia.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient extends JSON_RPC_Client{
	
	/**
	 * Application identifier, sent only by registerGcmId as the applicationUuid parameter.
	 */
	private final String APP_UUID = "YOUR_APP_UUID";

	/**
	 * Supplies the endpoint for the inherited execute; System.getProperty is evaluated on every
	 * invocation, so a property set later is picked up the next time this method is called.
	 */
	@Override
	protected String getServiceURL()
	{
		// The system property points the app at another server, such as the stand-in on this machine.
		return System.getProperty("cooplist.service.url", "https://api.example/api/");
	}

	/**
	 * Static, so it is shared by all instances, and sent as uuid by every call except authenticate
	 * and createAccount. It stays null until code outside this class sets it, and org.json's put
	 * with a null value stores no key, so earlier calls go out without uuid.
	 */
	public static String UUID = null;
	String token = null;
	
// Authentication ---	
	public interface OnAuthenticationListener extends OnApiResultListener{
		void onAuthentication(User user);
		/**
		 * Called when success is false; both flags come from optBoolean, so a missing key reads as
		 * false.
		 */
		void onAuthenticationFailed(Boolean userExists, Boolean userHasPassword);
	}
	/**
	 * Sends the email together with the result of Util.MD5 applied to the password, so callers
	 * pass the plain password and the digest is taken here.
	 */
	public void authenticate(final OnAuthenticationListener listener, 
			String email, String password)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("email", email);
			params.put("password", Util.MD5(password));
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			// Returning here means no request is sent and onError is the only callback the
			// listener gets; every method below follows the same pattern.
			return;
		}
		
		// The anonymous callback captures the listener parameter, which is why the parameter is
		// declared final; the same holds for every method below.
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				// getBoolean throws JSONException when success is absent, and that exception
				// propagates out of onResult instead of reaching the listener.
				if(result.getBoolean("success")){
					// The whole reply object, not a nested field, is handed to the User
					// constructor, so user data is read from the same level as success.
					User user = new User(result);
					if(listener != null)
						listener.onAuthentication(user);
				}
				else
				{
					if(listener != null)
						listener.onAuthenticationFailed(result.optBoolean("userExists"), result.optBoolean("userHasPassword"));
				}
			}
			
			// The error JSONObject from the RPC layer is dropped, and only the exception reaches
			// the caller's listener.
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "authenticate", params);
	}
	
	public interface OnCreateAccountListener extends OnApiResultListener
	{
		void onAccountCreated();
		void onAccountCreationFailed(String message, Boolean userExists);
	}
	
	/**
	 * Unlike authenticate, this method puts the password into the parameters unchanged, without
	 * Util.MD5.
	 */
	public void createAccount(final OnCreateAccountListener listener, String email, String username, String password)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("email", email);
			params.put("username", username);
			params.put("password", password);
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				if(result.getBoolean("success")){
					if(listener != null)
						listener.onAccountCreated();
				}
				else
				{
					if(listener != null)
						listener.onAccountCreationFailed(result.optString("message"), result.optBoolean("userExists"));
				}
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "create_account", params);
	}
	
// Lists ---
	public interface OnListAddResultListener extends OnApiResultListener
	{
		void onListAddResult(CoopList list);
	}
	
	/**
	 * listId is put only when the list already has an id, so a new list goes out with just uuid
	 * and name.
	 */
	public void add(final OnListAddResultListener listener,  final CoopList list)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			params.put("name", list.getName());
			if(list.getId() != null)
				params.put("listId", list.getId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {			
				// Only a list without an id adopts listId from the reply, and the change is made
				// on the caller's object before the listener sees it. For example, a list with a
				// null id and a reply {listId: 7} ends up with id 7, while an existing id is kept
				// whatever the reply says.
				if(list.getId() == null)
					list.setId(result.getInt("listId"));
				if(listener != null)
					listener.onListAddResult(list);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "add_list", params);
	}
	
	public interface OnListResultListener extends OnApiResultListener
	{
		void onListResult(ArrayList<CoopList> lists);
	}
	
	public void getLists(final OnListResultListener listener)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {			
			@Override
			public void onResult(JSONObject result) throws JSONException {
				// getJSONArray throws if lists is absent, so only a reply carrying an array, even
				// an empty one, reaches the listener; getItems, getShares and searchUser behave
				// the same way.
				JSONArray jsonArray = result.getJSONArray("lists");
				
				ArrayList<CoopList> lists = new ArrayList<CoopList>();
				// The returned list keeps the order of the reply array.
				for ( int i = 0; i< jsonArray.length(); i++)
				{
					CoopList list = new CoopList(jsonArray.getJSONObject(i));
					lists.add(list);
				}
				if(listener != null)
					listener.onListResult(lists);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "get_lists", params);
	}
	
	public interface OnListDeleteResultListener extends OnApiResultListener
	{
		void onListDeleteResult(Boolean deleted);
	}
	
	public void delete(final OnListDeleteResultListener listener, CoopList list)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			// A list whose id is still null produces no listId key, because put drops null values.
			params.put("listId", list.getId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				// deleted is read with getBoolean, so a reply without it throws instead of
				// reporting false.
				if(listener != null)
					listener.onListDeleteResult(result.getBoolean("deleted"));
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "delete_list", params);
	}
	
// Items ---
	public interface OnItemAddResultListener extends OnApiResultListener
	{
		void onItemAddResult(CoopListItem item);
	}
	
	/**
	 * itemId is put only for an item that already has one, and name only when it is set; listId is
	 * put every time.
	 */
	public void add(final OnItemAddResultListener listener, final CoopListItem item)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			if(item.getId() != null)
				params.put("itemId", item.getId());
			if(item.getName() != null)
				params.put("name", item.getName());		
			params.put("listId", item.getListId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {			
			@Override
			public void onResult(JSONObject result) throws JSONException {
				// As with lists, only an item without an id takes itemId from the reply, e.g. id
				// null and {itemId: 12} gives id 12.
				if(item.getId() == null)
					item.setId(result.getInt("itemId"));
				if(listener != null)
					listener.onItemAddResult(item);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "add_item", params);
	}
	
	public interface OnItemResultListener extends OnApiResultListener
	{
		void onItemResult(ArrayList<CoopListItem> items);
	}
	
	public void getItems(final OnItemResultListener listener, CoopList list)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			// A null list sends no listId at all, and a list with a null id ends up the same way,
			// because put drops the null value.
			if(list != null)
				params.put("listId", list.getId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {			
			@Override
			public void onResult(JSONObject result) throws JSONException {
				JSONArray jsonArray = result.getJSONArray("items");
				
				ArrayList<CoopListItem> items = new ArrayList<CoopListItem>();
				for ( int i = 0; i< jsonArray.length(); i++)
				{
					CoopListItem item = new CoopListItem(jsonArray.getJSONObject(i));
					items.add(item);
				}
				if(listener != null)
					listener.onItemResult(items);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "get_items", params);
	}
	
	public interface OnItemDeleteResultListener extends OnApiResultListener
	{
		void onItemDeleteResult(Boolean deleted);
	}
	
	public void delete(final OnItemDeleteResultListener listener, CoopListItem item)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			params.put("itemId", item.getId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				if(listener != null)
					listener.onItemDeleteResult(result.getBoolean("deleted"));
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "delete_item", params);
	}
	
// Shares ---
	public interface OnShareResultListener extends OnApiResultListener
	{
		void onShareResult(ArrayList<Share> shares);
	}
	
	public void getShares(final OnShareResultListener listener, CoopList list)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			// Both the list and its id are checked, so if either is null the request carries only
			// uuid.
			if(list != null && list.getId() != null)
				params.put("listId", list.getId());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				JSONArray jsonArray = result.getJSONArray("shares");
				ArrayList<Share> shares = new ArrayList<Share>();
				for ( int i = 0; i< jsonArray.length(); i++)
				{
					shares.add(new Share(jsonArray.getJSONObject(i)));
				}
				if(listener != null)
					listener.onShareResult(shares);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "get_shares", params);
	}
	
	public interface OnShareAddListener extends OnApiResultListener
	{
		void onShareAdd(Boolean success);
	}
	
	/**
	 * The share object is not updated; the listener receives the server's success flag, so a
	 * refusal arrives as false rather than through onError.
	 */
	public void add(final OnShareAddListener listener,  final Share share)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			params.put("listId", share.getListId());
			params.put("userId", share.getUserId());
			// The key is spelled accesslevel, all lower case, matching the getter rather than
			// camel case.
			params.put("accesslevel", share.getAccesslevel());
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {			
				if(listener != null)
					listener.onShareAdd(result.getBoolean("success"));
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "share_list", params);
	}

// GCM --
	public interface OnGcmRegistrationListener extends OnApiResultListener
	{
		void onGcmRegistration(String registrationId);
	}
	/**
	 * The listener is given the registrationId from the reply, not the one that was sent.
	 */
	public void registerGcmId(final OnGcmRegistrationListener listener, String registrationId)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			params.put("applicationUuid", APP_UUID);
			params.put("registrationId", registrationId);
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {			
				// A reply without registrationId is turned into an onError call with a plain
				// Exception, so onGcmRegistration runs only when the key is present.
				if(result.has("registrationId"))
				{
					if(listener != null)
						listener.onGcmRegistration(result.getString("registrationId"));
				}
				else
				{
					if(listener != null)
						listener.onError(new Exception("no regId returned"));
				}
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		execute(onResultListener, "register_gcm", params);
	}
	
// User ---
	public interface OnUserSearchResultListener extends OnApiResultListener
	{
		void onUserSearchResult(ArrayList<User> users);
	}
	
	/**
	 * Each entry of users becomes a User through the same constructor that authenticate applies to
	 * its whole reply.
	 */
	public void searchUser(final OnUserSearchResultListener listener, String name)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("uuid", UUID);
			params.put("name", name);
		} catch (JSONException e) {
			if(listener != null)
				listener.onError(e);
			return;
		}
		JSON_RPC_Client.OnResultListener onResultListener = new JSON_RPC_Client.OnResultListener() {	
			@Override
			public void onResult(JSONObject result) throws JSONException {
				JSONArray jsonArray = result.getJSONArray("users");
				ArrayList<User> users = new ArrayList<User>();
				for ( int i = 0; i< jsonArray.length(); i++)
				{
					users.add(new User(jsonArray.getJSONObject(i)));
				}
				if(listener != null)
					listener.onUserSearchResult(users);
			}
			
			@Override
			public void onError(Exception e, JSONObject error) {
				if(listener != null)
					listener.onError(e);
			}
		};
		// The search term is sent unchanged as name; an empty or null name is not rejected here.
		execute(onResultListener, "search_user", params);
	}

}
