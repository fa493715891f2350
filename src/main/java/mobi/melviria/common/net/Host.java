package mobi.melviria.common.net;

/**
 * 服务器地址：主机名与端口
 */
public class Host {

	private String name;
	private int port;

	public Host(String name, int port) {
		this.name = name;
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

}
