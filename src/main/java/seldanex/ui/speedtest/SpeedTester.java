package seldanex.ui.speedtest;

import java.io.InputStream;
import java.io.OutputStream;

import com.jcraft.jsch.ChannelExec;

import seldanex.sftp.SftpClient;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import seldanex.leftPanel.SpeedSampleEvent;
import seldanex.leftPanel.SpeedSampleListener;

/**
 * One direction of the speed test: it logs in to the server, streams bytes from it (download, from
 * `cat /dev/zero`) or to it (upload, into `cat > /dev/null`) over an exec channel, and adds the bytes
 * moved each second to its data, SAMPLES times, telling its listener after each.
 */
public class SpeedTester {

	static final int SAMPLES = 12;

	ConnectConfig connectConfig;

	boolean download;

	SpeedSampleListener listener;

	volatile boolean stopped;

	SftpClient client;

	MonitorSnapshot data = new MonitorSnapshot();

	public SpeedTester(ConnectConfig connectConfig, boolean download) {
		this.connectConfig = connectConfig;
		this.download = download;
	}

	public void bind(SpeedSampleListener listener) {
		this.listener = listener;
	}

	public MonitorSnapshot data() {
		return data;
	}

	/** Runs the test on this thread until it has its samples or is stopped. */
	public void start() {
		ChannelExec channel = null;
		try {
			client = new SftpClient();
			client.setForSpeedTest(true);
			client.connect(connectConfig, false);
			channel = (ChannelExec) client.getSession().openChannel("exec");
			channel.setCommand(download ? "cat /dev/zero" : "cat > /dev/null");
			InputStream in = channel.getInputStream();
			OutputStream out = channel.getOutputStream();
			channel.connect();
			byte[] buffer = new byte[32 * 1024];
			long bytes = 0;
			long sampleStart = System.currentTimeMillis();
			int samples = 0;
			while (!stopped && samples < SAMPLES) {
				int n;
				if (download) {
					n = in.read(buffer);
					if (n < 0) {
						break;
					}
				} else {
					out.write(buffer);
					n = buffer.length;
				}
				bytes += n;
				long now = System.currentTimeMillis();
				if (now - sampleStart >= 1000) {
					long speed = bytes * 1000 / (now - sampleStart);
					data.addSpeed(download ? 0 : speed, download ? speed : 0);
					samples++;
					bytes = 0;
					sampleStart = now;
					if (listener != null) {
						listener.sampleAdded(new SpeedSampleEvent(download));
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("测速失败 " + e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
			stop();
		}
	}

	public void stop() {
		stopped = true;
		if (client != null) {
			client.close();
		}
	}
}
