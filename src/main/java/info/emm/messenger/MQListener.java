/*
 * Callbacks for topic messages, publish acknowledgements, connect and disconnect results, and
 * logs.
 */
package info.emm.messenger;

public interface MQListener {
	void onMessageArrival(String topic,byte[] message);
	void onPublishACK(int mid);
	void onConnect(int errorCode);
	void onDisConnect(int errorCode);
	
	void onLog(int level,String content);
}
