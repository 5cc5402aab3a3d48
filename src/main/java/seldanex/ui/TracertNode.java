package seldanex.ui;

import org.telveto.IcmpPingResponse;

/**
 * One hop of a traced route: its position (ttl, from 0), the address that answered there, its
 * host name, and the ping statistics gathered for it.
 */
public class TracertNode {

	String ip;
	String host;
	int ttl;
	boolean timeout;
	TracertNode.PingStats pingStats = new TracertNode.PingStats();

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public TracertNode.PingStats getPingStats() {
		return pingStats;
	}

	public void setPingStats(TracertNode.PingStats pingStats) {
		this.pingStats = pingStats;
	}

	/**
	 * The pings sent to one hop: a reply names the host that answered (the router, or the target);
	 * a probe with no such reply counts as lost.
	 */
	public static class PingStats {
		boolean firstHop;
		int sent, received, last, best, worst;
		long total;

		public void setFirstHop(boolean firstHop) {
			this.firstHop = firstHop;
		}

		public synchronized void addResponse(IcmpPingResponse response) {
			sent++;
			if (response.getHost() == null) {
				return;
			}
			int rtt = response.getRtt();
			best = received == 0 ? rtt : Math.min(best, rtt);
			worst = Math.max(worst, rtt);
			received++;
			last = rtt;
			total += rtt;
		}

		public int getSent() {
			return sent;
		}

		public int getReceived() {
			return received;
		}

		/** Lost probes in percent of those sent. */
		public synchronized int getLoss() {
			return sent == 0 ? 0 : (sent - received) * 100 / sent;
		}

		public int getLast() {
			return last;
		}

		public synchronized int getAverage() {
			return received == 0 ? 0 : (int) (total / received);
		}

		public int getBest() {
			return best;
		}

		public int getWorst() {
			return worst;
		}
	}
}
