package seldanex.ui.monitor;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.model.JediTerminal;
import com.jediterm.terminal.ui.JediTermWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import seldanex.App;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import seldanex.ui.monitor.process.ProcessSort;

import org.telveto.IcmpPingRequest;
import org.telveto.IcmpPingResponse;
import org.telveto.IcmpPingUtil;

// 通过终端的SSH会话在后台批量执行监控命令，并把结果交给MonitorSnapshot
public class MonitorScanner
{
	JediTermWidget tabWrap;
	JediTerminal tabBar;
	String leftPanel = "finalshell_separator";

	MonitorSnapshot activeTab		= new MonitorSnapshot();
	boolean SshTerminalPanel	= true;
	ConnectConfig connectConfig;
	boolean monitoring = true;
	public MonitorScanner(JediTermWidget tabWrap)
	{
		this.tabWrap = tabWrap;
		connectConfig = tabWrap.getConnectConfig_cache();
		activeTab.setOwner(this);
		activeTab.setCommand(connectConfig.getHost());
		activeTab.setPrefix(connectConfig.getPrefix());
	}

	int pathHistory = ProcessSort.defaultType;

	public void startMonitors()
	{
		// The four loaders run concurrently on the shared executor, and each opens its own
		// channels on the same SSH session.
		App.executor.execute(new Runnable() {
			@Override
			public void run()
			{
				runMonitorLoop();
			}
		});

		App.executor.execute(new Runnable() {
			@Override
			public void run()
			{
				loadPidList();
			}
		});

		App.executor.execute(new Runnable() {
			@Override
			public void run()
			{
				loadLLProc();
			}
		});

		App.executor.execute(new Runnable() {
			@Override
			public void run()
			{
				loadUsers();
			}
		});
	}

	public void startPingLoop()
	{
		App.executor.execute(new Runnable() {
			@Override
			public void run()
			{
				startPingLoopInner();
			}
		});
	}

	public void stopMonitoring()
	{
		// The ping loop and the batch loop both check this flag. Each one stops at its next check,
		// not immediately.
		monitoring = false;
		activeTab.stop();
	}

	public void runTopCommand()
	{
		String command= "top|head -n 10";


		// 连接
		try
		{
			final Session session = tabWrap.getTtyConnector().getSession();

			final ChannelShell channel =  (ChannelShell) session.openChannel("shell");
			channel.connect();

			byte[] buffer = new byte[1024];
			InputStream in = channel.getInputStream();
			String line = "";
			while (true)
			{
				if(in.available() > 0)
				{
					int i = in.read(buffer, 0, 1024);

					if(i >= 0)
					{
						line = new String(buffer, 0, i);
						// The command is sent once, with exit after it, when a chunk ends with a "]# "
						// prompt. It is written from another executor task while this loop keeps reading.
						if(command != null && line.endsWith("]# "))
						{
							final String cmd = command + ";exit\n";
							command = null;
							App.executor.execute(new Runnable() {
								@Override
								public void run()
								{
									try
									{
										// One stream for both calls: each getOutputStream() is a new buffer.
										OutputStream out = channel.getOutputStream();
										out.write(cmd.getBytes());
										out.flush();
									}
									catch (IOException e)
									{ e.printStackTrace(); }
								}
							});
						}
						continue;
					}
				}

				// The loop stops when the last chunk read contains "logout" or the channel closes.
				if(line.contains("logout") || channel.isClosed())
					break;
			}

			int returnCode = 0;
			if (channel.isClosed())
				returnCode = channel.getExitStatus();

			channel.disconnect();
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	// 查找ping结果
	void startPingLoopInner()
	{
		IcmpPingUtil icmpPingUtil	= new IcmpPingUtil();
		IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest ();
		request.setHost (connectConfig.getHost());
		// This sends one ping about every second until stopMonitoring clears the flag. The host
		// was taken from the config cached at construction.
		while(monitoring)
		{
			System.currentTimeMillis();
			// 发起ping
			IcmpPingResponse response = icmpPingUtil.executePingRequest (request);
			IcmpPingUtil.formatResponse (response);
			activeTab.setPingResponse(response);
			updateTimestamp();
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{ e.printStackTrace(); }
		}
	}


	// 刷新进程列表
	public void refreshProcesses(ArrayList<ProcessRow> pidList)
	{
		if(pidList.size() > 0)
		{
			String param = "\"";
			for(int i=0; i<pidList.size(); i++){
				ProcessRow pidl = pidList.get(i);
				param = param + pidl.getPid();
				if(i != pidList.size()-1)
					param = param + "|";
			}

			// grep -E matches any of the PIDs, and "COMMAND" keeps the ps header line. PIDs 12 and
			// 34 give "12|34|COMMAND".
			param = param + "|COMMAND";
			param = param + "\"";
			String command_refresh = "ps -HewO lstart ex |grep -E " + param;
			String result_refresh = execCommand(command_refresh);

			MonitorCommand mmr = new MonitorCommand(MonitorCommands.pidFields);
			mmr.setResult(result_refresh);
			mmr.setTab(activeTab);

		}
	}

	void loadPidList()
	{
		String result = null;
		result = execCommand(MonitorCommands.pidFields);
		MonitorCommand mm = new MonitorCommand(MonitorCommands.pidFields);
		mm.setResult(result);
		mm.setTab(activeTab);
		AppLog.log("parsePidList_all " + activeTab.getProcessList());
	}


	void loadLLProc()
	{
		String result = null;
		result = execCommand(MonitorCommands.llFields);
		MonitorCommand mm = new MonitorCommand(MonitorCommands.llFields);
		mm.setResult(result);
		mm.setTab(activeTab);
		AppLog.log("parseLLProc_all " + activeTab.getProcessList());
	}

	void loadUsers()
	{
		String result = execCommand(MonitorCommands.userFields);
		MonitorCommand mu = new MonitorCommand(MonitorCommands.userFields);
		mu.setResult(result);
		mu.setTab(activeTab);
		AppLog.log("parseUsers ");
	}

	public void killProcess(int pid)
	{
		String command_kill = "kill -9 ";
		String result = execCommand(command_kill + pid);
		AppLog.log("killPid " + result);
	}

	public void loadExeLinks(ArrayList<ProcessRow> pidList)
	{
		if(pidList.size()>0)
		{
		String param = "";
			// Each PID becomes a path of its own, such as /proc/12/exe /proc/34/exe: a brace list
			// is expanded by bash alone, not by a login shell such as sh.
			for(int i=0; i<pidList.size(); i++)
			{
				ProcessRow pidl = pidList.get(i);
				param = param + pidl.getPid();
				if(i != pidList.size()-1)
					param = param + "/exe /proc/";
			}

			String command = ("ls --color=never -l /proc/" + param + "/exe");
			String result = execCommand(command);

			MonitorCommand mm = new MonitorCommand(MonitorCommands.llFields);
			mm.setResult(result);
			mm.setTab(activeTab);
		}
	}

	// tab终端页面初始化后循环执行监控命令
	void runMonitorLoop()
	{
		tabWrap.getTerminal();
		AppLog.log("终端初始化完成");
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		tabWrap.getTerminalStarter();

		Session session = tabWrap.getTtyConnector().getSession();

		// 命令
		final ArrayList<MonitorCommand> commands = new ArrayList<MonitorCommand>();
		commands.add( new MonitorCommand(MonitorCommands.firstBatchCommand) );
		commands.add( new MonitorCommand(MonitorCommands.secondBatchCommand) );
		commands.add( new MonitorCommand(MonitorCommands.thirdBatchCommand) );
		commands.add( new MonitorCommand(MonitorCommands.exeFields) );
		commands.add( new MonitorCommand(MonitorCommands.monitorCommand) );

		// The session is read once before the loop. Each pass takes at least the one-second remote
		// sleep, and the loop ends when monitoring is cleared or that session disconnects.
		while (monitoring && session != null && session.isConnected() )
		{
			runCommands(commands);
			try
			{
				Thread.sleep(0);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	// 一起运行多个命令
	void runCommands(ArrayList<MonitorCommand> commands)
	{
		StringBuffer sb = new StringBuffer();
		for (MonitorCommand command : commands)
		{
			sb.append(command.getCommand());
			// The separator must be on a line of its own, because handleBatch splits on the
			// separator followed by a newline.
			sb.append(";echo " + leftPanel + ";");
		}

		// The same commands run a second time after one second. The first round's output becomes
		// each command's previous result, so per-second changes can be derived from the two
		// rounds.
		sb.append("sleep 1;");
		for (MonitorCommand command : commands)
		{
			sb.append(command.getCommand());
			sb.append(";echo " + leftPanel + ";");
		}


		String commandJoin = sb.toString();

		// 原始结果
		String result = execCommand(commandJoin);
		if(result != null)
		{
			BatchResult commandWrap = new BatchResult();
			commandWrap.setCommand(commandJoin);
			commandWrap.setResult(result);

			// 处理结果
			handleBatch(commandWrap, commands);
		}
	}

	// 执行ShellCommands
	String execCommand(String commandStr)
	{
		String result = null;

		// 连接
		try
		{
			Session session = tabWrap.getTtyConnector().getSession();
			ChannelExec channel =  (ChannelExec) session.openChannel("exec");
			channel.setInputStream(null);
			channel.setCommand(commandStr);
			BufferedReader input = new BufferedReader(new InputStreamReader(channel.getInputStream()));
			channel.connect();
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = input.readLine()) != null)
			{ sb.append(line + "\n"); }

			input.close();
			int returnCode = 0;
			if (channel.isClosed())
				returnCode = channel.getExitStatus();

			channel.disconnect();
			result = sb.toString();
		}
		catch (Exception e)
		{ e.printStackTrace(); }

		return result;
	}

	// 批量处理结果
	public synchronized void handleBatch(BatchResult commandWrapper, ArrayList<MonitorCommand> commands)
	{
		SshTerminalPanel = true;

		String resultBatch = commandWrapper.getResult();
		// The batch output is cut at every separator line, and String.split drops the empty piece
		// after the final separator. With two commands, "a\nSEP\nb\nSEP\na2\nSEP\nb2\nSEP\n" gives
		// four pieces: "a\n", "b\n", "a2\n" and "b2\n".
		String[] result = resultBatch.split(leftPanel + "\n");
		for (int i = 0; i < result.length; i++)
		{
			// This drops the newline that ended each command's output before its separator line.
			// A command that printed nothing leaves an empty piece.
			if (result[i].endsWith("\n"))
			result[i] = result[i].substring(0, result[i].length() - 1);
		}

		final int size = commands.size();

		for(String s : result)
		{
		}

		// 第一轮命令的结果
		for(int i=0; i<size; i++)
		{
			if( i < commands.size() )
			{
				MonitorCommand command = commands.get(i);
				String subResult  = result[i];
				command.setPreviousResult(subResult);
			}
		}

		// 第二轮命令的结果，交给当前tab并更新时间戳
		int n=0;
		// Pieces size to 2*size-1 come from the second round and go to the same command indexes, 0
		// to size-1. This round is the one handed to the tab.
		for(int i=size; i<(2*size); i++)
		{
			// If the output holds fewer than 2*size pieces, the missing second-round commands keep
			// their old result.
			if( i < result.length )
			{
				MonitorCommand command = commands.get(n);
				String subResult  = result[i];
				command.setResult(subResult);
				command.setTab(activeTab);

				updateTimestamp();
			}
			n++;
		}


		// 更新某些PID的详细信息
		HashMap<Integer, ProcessDetail> taskInfoMap = activeTab.getTaskInfoTable();
		for(Iterator<Integer> it = taskInfoMap.keySet().iterator(); it.hasNext();)
		{
			int pid = it.next();
			ProcessDetail hostNode = taskInfoMap.get(pid);
			if( hostNode != null )
			{
				if( activeTab.getExePathMap().containsKey(pid))
				{
					String exePath = activeTab.getExePathMap().get(Integer.valueOf(pid));
					hostNode.setExePath(exePath);
				}

				if( activeTab.getValueMap().containsKey(pid))
				{
					String command = activeTab.getValueMap().get(Integer.valueOf(pid));
					hostNode.setCommand(command);
				}
			}
		}
	}
	// 更新事件戳
	void updateTimestamp()
	{
		activeTab.stale = false;
		activeTab.lastUpdate = System.currentTimeMillis();
	}


	public MonitorSnapshot getActiveTab() {return activeTab;}

	public int getPathHistory() {return pathHistory;}
	public void setPathHistory(int sortType) {this.pathHistory = sortType;}
	public JediTermWidget getTabWrap() {return tabWrap;}
	public void setTabWrap(JediTermWidget tabWrap) {this.tabWrap = tabWrap;}

}
