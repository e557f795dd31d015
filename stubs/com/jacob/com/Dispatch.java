/*
 * STAND-IN for JACOB's com.jacob.com.Dispatch (JACOB is a JNI bridge to Windows COM and cannot
 * load here): a reference to a COM object, reached by member name. Behind it stands a Java
 * object of the stand-in (a Server) instead of a COM object; m_pDispatch tells objects apart.
 */
package com.jacob.com;

public class Dispatch {

	/**
	 * Stand-in only: the object behind a reference, answering property reads, writes and calls by
	 * name.
	 */
	public interface Server {

		Variant get(String name);

		void put(String name, Variant value);

		Variant call(String name, Object[] args);

	}

	public int m_pDispatch;

	private Server server;

	/**
	 * Another reference to the object that d refers to.
	 */
	public Dispatch(Dispatch d) {
		this.m_pDispatch = d.m_pDispatch;
		this.server = d.server;
	}

	protected Dispatch(Server server) {
		this.server = server;
		this.m_pDispatch = System.identityHashCode(server);
	}

	/**
	 * Stand-in only: the object behind this reference.
	 */
	public Server getServer() {
		return server;
	}

	private static Server server(Dispatch d) {
		if (d == null || d.server == null) {
			throw new ComFailException("Can't map name to dispid: object released or null");
		}
		return d.server;
	}

	public static Variant get(Dispatch d, String name) {
		return server(d).get(name);
	}

	public static void put(Dispatch d, String name, Object value) {
		server(d).put(name, value instanceof Variant ? (Variant) value : new Variant(value));
	}

	public static Variant call(Dispatch d, String name, Object... args) {
		return server(d).call(name, args);
	}

	public void safeRelease() {
		server = null;
		m_pDispatch = 0;
	}

}
