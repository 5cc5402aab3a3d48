/*
 * Traces the route to one host name, then keeps probing each hop it found and feeds the results to
 * a HostScanPanel. start() resolves the name and runs one ICMP trace that builds the list of
 * TracertNode hops. After that, it hands each hop to ping() on App.executor about once a second. A
 * ping reply may set or change a hop's IP, and when the target itself answers at an earlier hop,
 * updateHop() trims the list. The nodes list is never edited in place: traceRoute() and
 * updateHop() each build a new list and swap it in.
 */
package seldanex.ui.hostscan;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TreeMap;

import seldanex.App;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.ui.TracertNode;

import org.telveto.AsyncCallback;
import org.telveto.IcmpPingRequest;
import org.telveto.IcmpPingResponse;
import org.telveto.IcmpPingUtil;
import org.telveto.IcmpTraceRouteRequest;
import org.telveto.IcmpTraceRouteResponse;
import org.telveto.IcmpTraceRouteUtil;

public class TracertScanner {
	/**
	 * Host name as passed in. hostIp holds its resolved address text and stays null if all resolve
	 * attempts fail; then no trace runs and the probing loop finds no nodes.
	 */
	String host;
	String hostIp;
	HostScanPanel tracertPanel;
	Thread scanThread;
	/**
	 * Volatile so that a stop() call from another thread is seen by the executor loop, which
	 * checks it before each resolve attempt and each probing round.
	 */
	volatile boolean running=true;
	/**
	 * Hops in route order. Each node's ttl is its zero-based position, and the probe sent for it
	 * uses ttl plus one.
	 */
	ArrayList<TracertNode> nodes=new ArrayList<TracertNode>();
	
	/**
	 * Guards traceRoute() only; updateHop() locks on this instead.
	 */
	Object lock=new Object();
	
	public HostScanPanel getTracertPanel() {
		return tracertPanel;
	}
	public void setTracertPanel(HostScanPanel tracertPanel) {
		this.tracertPanel = tracertPanel;
	}
	/**
	 * Only stores the panel and the name; nothing runs until start() is called.
	 */
	TracertScanner(HostScanPanel tracertPanel,String host){
		this.tracertPanel=tracertPanel;
		this.host=host;
	}
	
	void start(){
		App.executor.execute(new Runnable(){

			@Override
			public void run() {
				// The name is tried up to five times, one second apart, and traced once.
				for(int i=0;i<5;i++){
					if(!running){
						break;
					}
					//追踪路线
					try {
						//根据IP地址构建host对象
						InetAddress host=InetAddress.getByName(TracertScanner.this.host);
						hostIp=host.getHostAddress();
						traceRoute();
						//只追踪一次
						break;
					} catch (UnknownHostException e) {
						e.printStackTrace();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}	
				// Pings run on the executor and return at once, so a new round starts about every
				// second whether or not the last round's replies have come in.
				while(running){
				
					// The loop reads nodes as it stands at this moment. traceRoute() swaps the
					// whole list in rather than changing it in place.
					for(TracertNode node:nodes){
						App.executor.execute(new Runnable(){
							public void run() {
								ping(node);
							}
							
						});		
					}	
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}	
		});
	
	}
	
	
	synchronized void updateHop(int newIndex,String newIP){
		// Acts only when the target address answers at a hop that is not the last node, meaning
		// the route now looks shorter than the trace found.
		if(!newIP.equals(hostIp)||newIndex>=nodes.size()-1){
			//都不是最终节点
			return;
		}
		boolean modify=false;
	
		ArrayList<TracertNode> removeNodes=new ArrayList<TracertNode>();
		//最终节点的IP变化
		
		TracertNode lastNode=nodes.get(nodes.size()-1);
		String lastNodeIp=lastNode.getIp();
		int lastNodeInde=lastNode.getTtl();
		if(lastNodeIp!=null){
			// Walks backward from the node just before the last one. Each earlier node that
			// carries the last node's IP is dropped with every node between it and the last, and
			// the last node's ttl goes down by one for each drop.
			ArrayList<TracertNode> between=new ArrayList<TracertNode>();
			// Example: IPs A,B,T,C,T at ttl 0 to 4, with T last. i=1 adds C; i=2 adds T, which
			// matches, so C and T are dropped and the last ttl goes from 4 to 2; B and A never
			// match. The list becomes A,B,T with T at ttl 2.
			for(int i=1;i<nodes.size();i++){
				TracertNode beforeNode=nodes.get(nodes.size()-i-1);
				between.add(beforeNode);
				if(lastNodeIp.equals(beforeNode.getIp())){
					removeNodes.addAll(between);
					lastNodeInde-=between.size();
					between.clear();
				}
			}
		}
		lastNode.setTtl(lastNodeInde);
		
		// The trimmed list is swapped in whole, as traceRoute() does, so a loop walking the old one
		// goes on.
		ArrayList<TracertNode> kept=new ArrayList<TracertNode>(nodes);
		for(TracertNode n:removeNodes){
			kept.remove(n);
			modify=true;
		}
		nodes=kept;
		// modify is true only when something was dropped, so the panel is refreshed only then.
		if(modify){
			tracertPanel.refreshList();
		}
	}

	void ping(final TracertNode node){
		// Captured only for the log lines below.
		final int index=node.getTtl();
		// A hop with no IP yet, a silent hop in the trace, is probed the same way; its callback
		// fills the IP in only from a reply that names a host.
		if(node.getIp()==null){
			
			AppLog.log("尝试更新IP "+index);
			
		
			IcmpPingUtil icmpPingUtil=new IcmpPingUtil();
			IcmpPingRequest request=IcmpPingUtil.createIcmpPingRequest();
			
			request.setTimeout(900);
			request.setHost(hostIp);
			// Node ttl is zero-based, so the hop at position 0 is probed with TTL 1.
			request.setTtl(node.getTtl()+1);
		
			
			AsyncCallback<IcmpPingResponse> asyncCallback=new AsyncCallback<IcmpPingResponse>(){
				public void onResponse(IcmpPingResponse response){
		      
					// In this branch, a reply without a host leaves the node, its stats and the
					// panel untouched.
					if(response.getHost()!=null){
						String ip=response.getHost();							
						node.setIp(ip);
						AppLog.log("尝试更新IP333 "+index+" "+ip);
						TracertNode.PingStats monitorData=node.getPingStats();
						monitorData.addResponse(response);
						tracertPanel.addRow(node);
						updateHop(node.getTtl(),ip);
						FileUtil.refreshNode(node,tracertPanel);
					}
				}
		             
				@Override
				public void onFailure(Throwable error) {
					AppLog.log("onFailure "+node.getIp());
					tracertPanel.addRow(node);
				}
		            
				@Override
				public void onSuccess(IcmpPingResponse result) {
					onResponse(result);
				}
		        	
		    };
		    icmpPingUtil.executePingRequest(request,asyncCallback);
		}else{
			IcmpPingUtil icmpPingUtil=new IcmpPingUtil();
			IcmpPingRequest request=IcmpPingUtil.createIcmpPingRequest();
			request.setTimeout(900);
			request.setHost(hostIp);
			request.setTtl(node.getTtl()+1);
			long hopTick=System.currentTimeMillis();
			AsyncCallback<IcmpPingResponse> asyncCallback=new AsyncCallback<IcmpPingResponse>(){
				public void onResponse(IcmpPingResponse response){
					
					if(response.getHost()!=null){
					
						// A changed address at this hop is written through recordNode before the
						// refresh below.
						if(!node.getIp().equals(response.getHost())){
							//更新节点
							AppLog.log("路由节点变化!!! "+node.getTtl()+" "+node.getIp()+" "+response.getHost()+" "+response.getRtt());
							String ip=response.getHost();							
							node.setIp(ip);
							FileUtil.recordNode(node,tracertPanel);
						}
						
						if(node.getIp().equals("203.0.113.10")){
							AppLog.log("ccccc "+(node.getTtl()+1)+" ");
						}
						
						int ttl=node.getTtl();
						// Passes the replying address, so a hop that now answers as the target can
						// shorten the list.
						updateHop(node.getTtl(),response.getHost());

						FileUtil.refreshNode(node,tracertPanel);
					}
					
					// Unlike the branch above, stats and the panel row are updated for every
					// reply, including ones that name no host.
					TracertNode.PingStats monitorData=node.getPingStats();
					monitorData.addResponse(response);
					tracertPanel.addRow(node);
				}
		             
				@Override
				public void onFailure(Throwable error) {
					AppLog.log("onFailure "+node.getIp());
					tracertPanel.addRow(node);
				}
		            
				@Override
				public void onSuccess(IcmpPingResponse result) {
					onResponse(result);
				}
		        	
		    };
		    icmpPingUtil.executePingRequest(request,asyncCallback);
		}
	
	}
	void stop(){
		// Ends the probing loop only after its current sleep; pings already handed to the executor
		// still run.
		running=false;
	}
	
	
	/*
	 * 追踪
	 */
	void traceRoute(){
		synchronized (lock) {
			// Built locally and swapped in at the end, so readers of the old list are not
			// disturbed while the trace runs.
			ArrayList<TracertNode> nodes=new ArrayList<TracertNode>();
			
			IcmpTraceRouteRequest request=new IcmpTraceRouteRequest();
			request.setHost(hostIp);
			request.setTtl(32);//设置TTL上限
			request.setTimeout(1000);//设置超时时间
			request.setPacketSize(64);//设置ICMP数据包大小
			IcmpTraceRouteResponse response=IcmpTraceRouteUtil.executeTraceRoute(request);
			// Keys come in ascending TTL order. index, not the key, becomes the node's ttl, so
			// positions stay consecutive even if a key is missing.
			TreeMap<Integer,IcmpPingResponse> map=response.getTtlToResponseMap();
			
			int index=0;
			for(int ttl:map.keySet()){
				IcmpPingResponse rp=map.get(ttl);
				String ip=rp.getHost();					
				TracertNode node=null;
				if(node==null){
					node=new TracertNode();
					TracertNode.PingStats monitorData=new TracertNode.PingStats();
					// Every node from the trace gets fresh stats marked as first hop.
					monitorData.setFirstHop(true);
					node.setPingStats(monitorData);
					node.setIp(ip);
					AppLog.log("=new TracertNode"+ip+"#"+hostIp);
				}
				node.setTtl(index);
				nodes.add(node);
				// Hops that did not answer keep a null IP and are not recorded.
				if(ip!=null){
					FileUtil.recordNode(node,tracertPanel);
					FileUtil.refreshNode(node,tracertPanel);
				}
				if(!rp.getSuccessFlag()){
					String error=rp.getErrorMessage();
					String ss=rp.getHost();
					// A failure whose message mentions timeout, in any letter case, marks the node
					// as timed out; other failures are only logged.
					if(error.toLowerCase().contains("timeout")){
						node.setTimeout(true);
						AppLog.log(ttl+" 超时 "+ss);
					}else{
						
						AppLog.log(ttl+" vvvdff "+ss+" "+ip+" rtt "+rp.getRtt()+" ");
					}
				}
						
				// The target's own node is added before the loop stops, so when the target is
				// reached it is the last node and later map entries are ignored.
				if(rp.getHost()!=null&&hostIp.equals(rp.getHost())){
					AppLog.log("到达目标 "+ttl+" "+ip+" rtt "+rp.getRtt());
					break;
				}
				index++;
			}
			this.nodes=nodes;
			tracertPanel.refreshList();
		}
	}
	/**
	 * Returns the current list object; a later trace or trim replaces it rather than changing it.
	 */
	public ArrayList<TracertNode> getNodes() {
		return nodes;
	}
	public void setNodes(ArrayList<TracertNode> nodes) {
		this.nodes = nodes;
	}
	
}
