/*
 * Version-check result fields; sizeText holds the raw size and size the value UpdateHandler
 * parses.
 */
package unnamed;

/**
 * 封装版本信息类
 */
public class UpdateInfo {

	public String resultMessage;

	public String url;

	public String message;

	//数据大小
	public String sizeText;

    //返回码
	public String status;

	//解析后的数据大小
	public long size;

	public String remoteVersion;
}
