package seldanex;

/** Whether the session manager offers RDP connections: they are edited and saved on every system. */
public class RdpSupport {

	public static boolean isRdpEnabled() {
		return true;
	}
}
