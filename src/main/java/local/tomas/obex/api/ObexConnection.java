package local.tomas.obex.api;

import java.io.IOException;

/**
 * Client side of an OBEX session: the target service chosen on connect, and the GET and PUT
 * requests sent over it.
 */
public interface ObexConnection {

	/**
	 * The target the session connects to, e.g. "IRMC-SYNC".
	 */
	void setConnectTarget(String target);

	/**
	 * GETs the named object.
	 *
	 * @return its body, or null when the peer answers "not found"
	 * @throws IOException on any other failure
	 */
	byte[] get(String name) throws IOException;

	/**
	 * PUTs the named object; a null or empty body deletes it.
	 *
	 * @param applicationParameters tag, length, value triples sent with the request, or null
	 * @return the application parameters of the response (empty when there are none)
	 * @throws IOException when the peer refuses the request
	 */
	byte[] put(String name, byte[] body, byte[] applicationParameters) throws IOException;

}
