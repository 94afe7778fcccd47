/*
 * Single-method callback that hands one result string to whoever implements it.
 */
package bible.commentary.offline.forsookxenu;

/**
 * Answer of DeviceRegistrar.registerDevice: the server's response, or an error text.
 */
public interface RegisterCallback {

	void onResult(String response);

}
