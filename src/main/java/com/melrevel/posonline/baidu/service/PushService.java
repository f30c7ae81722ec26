/*
 * Keeps a TCP connection to the push server open on a worker thread, registers the user, and turns
 * the server's frames into stored, broadcast and displayed notices. connectSocket opens the socket
 * and sends the registration frame; receiveMsg polls every two seconds, sends a heartbeat every
 * thirty minutes, and passes raw bytes to soveData, which splits them into frames, decodes fields,
 * drops duplicates, saves to PushMsgDao, broadcasts, schedules a notification and acknowledges
 * with dataBack. Every outgoing frame takes the next sequence number from bao(), which is reset to
 * 1 on reconnect. The static isrun flag ends both loops, after which onHandleIntent sends a cancel
 * frame and closes the socket.
 */
package com.melrevel.posonline.baidu.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.melrevel.posonline.baidu.dao.PushMsgDao;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.util.LogUtil;
import com.melrevel.posonline.baidu.util.Md5Utils;
import com.melrevel.posonline.baidu.view.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//推送提示类
public class PushService extends IntentService {
	/**
	 * Static so clearNotification can reach it; null until onCreate has run, so clearNotification
	 * needs the service created first.
	 */
	private static Context context;
	/**
	 * Credentials and server address are copied from MyApplication when the service object is
	 * constructed, not when a connection opens.
	 */
	private String userId = MyApplication.userId;
	private String userPwd = MyApplication.passWord;
	private String serverIp = MyApplication.context.getString(R.string.push_server_ip);
	private int port = 30007;
	private Socket socket = null;
	private BufferedReader reader = null;
	private InputStream in;
	private OutputStream out;
	/**
	 * Frame sequence number, formatted and advanced by bao().
	 */
	private int bao = 1;
	/**
	 * Timestamp sent in the last registration frame; soveData reuses it to check the server's
	 * authentication reply.
	 */
	private String date;
	/**
	 * Time of the last heartbeat, compared against the thirty-minute interval in receiveMsg.
	 */
	private long mTime = System.currentTimeMillis();
	private boolean flag = false;
	private  Timer timer;
	private int number = 0;
	/**
	 * Push IDs handled by this service instance, a fast in-memory check before the database
	 * lookup.
	 */
	private ArrayList<String> pushId = new ArrayList<String>();
	private  NoticeType notice = new NoticeType();
	private PushMsgDao mPMDao;
	public static boolean isrun = true;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Lets the new-message toast show only once per service instance.
	 */
	private boolean isNotice = true;

	public PushService() {
		super("PushService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(mPMDao==null){
			mPMDao = new PushMsgDao(this);
		}
		context = getApplicationContext();
	}
	
	/** The IntentService calls this method from the default worker thread with the intent that started the service. When this method returns, IntentService stops the service, as appropriate. */
	@Override
	protected void onHandleIntent(Intent intent) {
		// receiveMsg returns after a reconnect following an exception, so this loop restarts
		// polling until isrun is cleared.
		connectSocket();
		while (isrun) {
			receiveMsg();
		}
		// If the connection never opened, out or socket is null and the catch absorbs the failure.
		try {
			out.write(cancelSocket());
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}
	
	/**
	 * 消息推送功能
	 */
	public void connectSocket() {
		try {
			// Closing the previous streams and socket first lets this method be called again for a
			// reconnect.
			if (reader != null) {
				reader.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
			socket = new Socket(serverIp, port);// 2:建立socket连接
			out = socket.getOutputStream();// 3.1取得输出流，用来发送信息至服务器
			in = new BufferedInputStream(socket.getInputStream());// 3.2取得输入流，用来接收服务器端的信息
			// A read blocks at most 1 ms before throwing SocketTimeoutException, which
			// receiveMsg's probe treats as no data yet.
			socket.setSoTimeout(1);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Registration is sent on every connect, so a reconnect re-authenticates with a fresh
			// date.
			out.write(sendMessage(userId, userPwd));// 注册设备
			// If isrun was cleared while connecting, the server is told to cancel and everything
			// is closed at once.
			if (!isrun) {
				out.write(cancelSocket());
				out.flush();
				reader.close();
				in.close();
				out.close();
				socket.close();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			LogUtil.e("my_log", "连接socket------------------------------------------------------------");
		}
	}
	
	/**
	 * The 15-character ID is a 6-character prefix plus userId left-padded with zeros to 9
	 * characters: userId "1234" gets five zeros, giving "168680000001234"; a userId longer than 9
	 * adds no zeros and lengthens the ID. The same ID is built for every frame type below.
	 */
	public byte[] cancelSocket() {
		String fasImei = "168680";
		String tempu = "";
		int length = userId.length();
		for (int i = 0; i < (9 - length); i++) {
			tempu += "0";
		}
		String ImeiNo = fasImei + tempu + userId;// 15
		StringBuilder bulider = new StringBuilder();
		bulider.append("*MG201");
		bulider.append(ImeiNo);
		bulider.append(",EC&A0732142233550011405829060520190600&T").append(bao() + "#");
		return bulider.toString().getBytes();
	}
	
	/**
	 * 接收
	 */
	public void receiveMsg() {
		try { 
			while (isrun) {
				SystemClock.sleep(2000);
				 // 1000 * 60 * 30 = 1,800,000 ms, so a heartbeat goes out at most every thirty
				 // minutes, checked once per two-second pass.
				 if (System.currentTimeMillis() - mTime > (1000 * 60 * 30)) {
					 out.write(xinTiaoBao());//心跳包
					 mTime = System.currentTimeMillis();
				 }
				if (socket != null && socket.isConnected() && !socket.isInputShutdown() && in != null) {
					int sizez = in.available();
					if (sizez == 0) {
						// 0 also once the server has closed the connection; a short read tells the two apart
						in.mark(1);
						try {
							if (in.read() < 0) {
								throw new SocketException("connection closed by the server");
							}
							in.reset();
							// After the probe, available() counts the buffered byte plus anything
							// else waiting.
							sizez = in.available();
						} catch (SocketTimeoutException e) {
						}
					}
					// With nothing waiting the array stays empty, and soveData receives it but
					// does nothing.
					byte[] bytt = new byte[sizez];
					if (bytt.length > 0) {
						bytt = receiceBytes(in, sizez);
					}
					soveData(bytt, sizez);
				} else {
					LogUtil.e("my_log", "连接不成功");
					bao = 1;
					connectSocket(); 
				}
			}
		} catch (SocketException se) {
			se.printStackTrace();
			LogUtil.e("my_log", "SocketException");
			bao = 1;
			connectSocket(); 
		} catch (Exception e) {
			LogUtil.e("my_log", "连接不成功");
			e.printStackTrace();
			bao = 1;
			connectSocket();
		}finally{
			LogUtil.e("my_log", "接收信息结束");
		}
	}
	
	/**
	 * Reads into a buffer of the size available() reported; the count read is not checked.
	 */
	private byte[] receiceBytes(InputStream in, int size) {
		byte[] bytes = new byte[size];
		try {
			in.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	

	/**
	 * 心跳
	 *
	 * @return byte[]
	 */
	public byte[] xinTiaoBao() {
		String fasImei = "168680";
		String tempu = "";
		int length = userId.length();
		for (int i = 0; i < (9 - length); i++) {
			tempu += "0";
		}
		String ImeiNo = fasImei + tempu + userId;// 15
		StringBuilder bulider = new StringBuilder();
		bulider.append("*MG201");
		bulider.append(ImeiNo);
		// A heartbeat frame carries only the AH command and the next sequence number.
		bulider.append(",AH&T" +bao() + "#");
		LogUtil.e("心跳--", bulider.toString());
		return bulider.toString().getBytes();
	}

	/**
	 * 发送鉴权码
	 * 
	 * @param userId
	 *            注册名
	 * @param passWord
	 *            密码
	 */
	public byte[] sendMessage(String userId, String passWord) {
		String fasImei = "168680";
		String tempu = "";
		int length = userId.length();
		for (int i = 0; i < (9 - length); i++) {
			tempu += "0";
		}
		String ImeiNo = fasImei + tempu + userId;// 15
		StringBuilder bulider = new StringBuilder();
		// Stored in the field so the authentication reply handled in soveData can be checked
		// against this same timestamp.
		date = getDate();

		String bufferstr = "&A0732142233550011405829060520190600&T" + bao() + "#";
		String EAstr = userId + date + "TOKEN_SECRET_PLACEHOLDER";
		bulider.append("*MG201");
		bulider.append(ImeiNo);
		bulider.append(",EA(");
		// The password is sent as an MD5 digest, followed by the date and a second digest over
		// userId, date and a fixed secret.
		bulider.append(userId).append(",").append(Md5Utils.encode(passWord)).append(",").append(date).append(",");
		bulider.append(Md5Utils.encode(EAstr)).append(")").append(bufferstr);
		return bulider.toString().getBytes();
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 日期
	 */
	public String getDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = dateFormat.format(date);
		return dateString;
	}

	/**
	 * Left-pads the counter to four digits and then advances it: bao 7 returns "0007" and becomes
	 * 8; from 10000 up no zeros are added and five digits are sent.
	 */
	public String bao() {
		String tempbao = "";
		for (int i = 0; i < (4 - (bao + "").length()); i++) {
			tempbao += "0";
		}
		String sendmsg = tempbao + bao;
		bao++;
		return sendmsg;
	}

	/**
	 * 接收返回数据到数组
	 * 
	 * @param singal
	 * @param sizez
	 */
	private void soveData(byte[] singal, int sizez) {
		try { // 处理信息
			for (int i = 0; i < singal.length; i++) {
				if (singal[i] < 0) {
					singal[i] = (byte) (singal[i] + 256);
				}
			}
			// Each byte becomes two lowercase hex digits; the leading space fills content[0] with
			// whatever comes before the first marker.
			String hexData = " " + toHexString(singal);
			// "*MG" only where it starts a byte: an even number of hex digits follows it
			String[] content = hexData.split("2a4d47(?=(?:..)*$)");
			if (content.length > 1) {
				LogUtil.e("my_log", "temp1==" + hexData + "  content==" + content.length);
				List<String> list = new ArrayList<String>();
				// content[0] is skipped, since it holds only the text before the first frame
				// marker.
				for (int i = 1; i < content.length; i++) {
					list.add(content[i]);
				}
				nextFrame:
				for (int k = 0; k < list.size(); k++) {
					// Splitting on the comma byte gives the header in part 0 and the command in
					// part 1; parts from 2 on are rejoined with commas because the payload may
					// contain them.
					String[] commaParts = list.get(k).split("2c");
					String escapes = "";
					String payload = "";
					for (int j = 2; j < commaParts.length; j++) {
						if (j > 2) {
							payload = payload + "2c" + commaParts[j];
						} else {
							payload = commaParts[j];
						}
					}
					for (int i = 0; i < (payload.length() / 4); i++) {
						escapes += "\\u" + payload.substring(i * 4, (4 + i * 4));
					}
					// Both "$$" and "@" separate fields, and the limit -1 in the split keeps
					// trailing empty fields.
					String message = unicodeToString(escapes).replace("$$", "@");
					String[] fields = message.split("@", -1);
					LogUtil.e("my_log", "tps==>" + message);
					if (fields.length > 1) {
						// A repeat seen in this instance is skipped without an acknowledgement.
						for (int i = 0; i < pushId.size(); i++) {
							if (pushId.get(i).equals(fields[0])) {
								LogUtil.e("my_log", "====  return  ====");
								continue nextFrame;
							}
						}
						for (int m = 0; m < fields.length; m++) {
							LogUtil.e("tpd[" + m + "]", "=" + fields[m]);
						}
						// A repeat already stored is also skipped, after a toast, with no
						// acknowledgement.
						if (mPMDao.isPushMsgIdExist(fields[0])) {
							LogUtil.e("推送重复", "推送重复");
							MyToast.makeText("推送重复");
							continue;
						}
						pushId.add(fields[0]);
						notice = new NoticeType();
						// Two or three fields mean id, title and content with type fixed at "4";
						// with exactly two, fields[2] throws and the outer catch abandons the rest
						// of this read.
						if (fields.length < 4) {
							notice.set_id(fields[0]);
							notice.setType("4");
							notice.setTitle(fields[1]);
							notice.setCotent(fields[2]);
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
							String date = sDateFormat.format(System.currentTimeMillis());
							notice.setTime(date);
							notice.setUserid(MyApplication.userName);
							notice.setIsRead(0);
							mPMDao.insertTable(notice);
							LogUtil.e("my_log", "pushId==>" + pushId.toString());
						} else {
							notice.set_id(fields[0]);
							notice.setType(fields[1]);
							notice.setTitle(fields[2]);
							notice.setCotent(fields[3]);
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
							String date = sDateFormat.format(System.currentTimeMillis());
							notice.setTime(date);
							notice.setUserid(MyApplication.userName);
							notice.setIsRead(0);
							LogUtil.e("my_log", "pushId==>" + pushId.toString());
							// 上线信息不插入
							if (notice.getCotent().contains("上线")) {
								out.write(dataBack(fields[0]));
								continue;
							}
							mPMDao.insertTable(notice);
						}
						number++;
						// Cancelling the earlier timer means notices arriving within five seconds
						// of each other show only the latest notification.
						if(timer !=null){
							timer.cancel();
						}
						timer = new Timer(true);
						Intent intent = new Intent();
						intent.setAction("com.melrevel.posonline.baidu.view.MyBroadcastReceiver");
						// Limits delivery to this app's own receivers, such as
						// MyBroadcastReceiver, which reads the PULLSERVICE extra.
						intent.setPackage(getPackageName());
						Bundle bundle = new Bundle();  
					    bundle.putParcelable("PULLSERVICE", notice);  
					    intent.putExtras(bundle);
						sendBroadcast(intent);
						//5秒后通知
						final NoticeType shown = notice;
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// Content containing 下线 is broadcast but not shown as a
								// notification.
								if (!shown.getCotent().contains("下线"))
									showNotification(shown);
							}
						};
						timer.schedule(task, (5000));
						out.write(dataBack(fields[0]));
						flag = true;
					}
				}
			} else if (hexData.length() > 10) {
				LogUtil.e("temp1",hexData+"");
				String str = hexData.substring(9, hexData.length() - 2);
				if (Md5Utils.encode(userId + date + "AUTH_SECRET_PLACEHOLDER").equals(str)) {
					LogUtil.e("鉴权码验证通过", "鉴权码验证通过");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进行数据反传
	 * 接收到一条推送信息，必须将该信息的推送ID反传给服务器，请求随机码如下：
	 * *MG200,imei,ED,msgID,md5(@@%^****)&Txxxxxx#
	 * 其中msgID指接收到的信息的推送ID
	 */
	public byte[] dataBack(String push_id) {
		String fasImei = "168680";
		String tempu = "";
		int length = userId.length();
		for (int i = 0; i < (9 - length); i++) {
			tempu += "0";
		}
		String ImeiNo = fasImei + tempu + userId;// 15
		StringBuilder bulider = new StringBuilder();
		bulider.append("*MG200");
		bulider.append(ImeiNo);
		bulider.append(",ED,");
		bulider.append(push_id).append(",");
		bulider.append(Md5Utils.encode("AUTH_SECRET_PLACEHOLDER")).append("&T"+bao()+"#");
		return bulider.toString().getBytes();
	}
	
	/** 
	* unicode 转换成 中文 
	* @param str 
	* @return 
	*/
	public  String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}
	/** 
	* 字节数组转换为 16进制 字符串 
	* @param b 
	* @return 
	*/
	public  String toHexString(byte[] b) {
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < b.length; ++i) {
	buffer.append(toHexString(b[i]));
		}
		return buffer.toString();
	}
	/** 
	* Byte转为16进制 
	* @param b 
	* @return 
	*/
	public  String toHexString(byte b) {
		String s = Integer.toHexString(b & 0xFF);
		if(s.length() == 1) {
			return "0" + s;
		} else {
			return s;
		}
	}
	
	/**
	 * Always posts under ID 0, so each new notification replaces the previous one; tapping it
	 * opens MainActivity.
	 */
	private void showNotification(NoticeType notice) {
		// 1获取系统通知服务
		NotificationManager mn = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// 2获取通知栏
		Notification notification = new Notification(R.drawable.ic_launcher, "监控系统",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 提交的通知能够自动消失
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 使用LED指示灯
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 通知正在执行的事件
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The pattern alternates off and on durations in milliseconds, starting with a 0 ms delay.
		long[] vibrates = { 0, 100, 200, 300 };
		notification.vibrate = vibrates;// 振动的毫秒数
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff0000ff;// 设定LED指示灯的闪烁模式(闪烁的颜色)
		notification.ledOnMS = 5000;
		CharSequence contentTitle = "通知";
		CharSequence contentText = notice.getCotent();
		flag = true;
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 3创建通知 setLatestEventInfo(Content
		// context,企图标题,企图内容,企图对象PendingIntent)
		notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
		// 4发送通知
		mn.notify(0, notification);
		// Posted to the main looper because this runs on the Timer's thread, and the toast shows
		// only the first time.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isNotice){
					MyToast.makeText("您有新的消息！");
					isNotice =false;
				}
			}
		});
		
		
		acquireWakeLock();
	}
	/**
	 * 清除通知
	 */
	public static void clearNotification(){
		NotificationManager notificationManager = (NotificationManager) context  
                .getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationManager.cancelAll();
	}
	
	 /**
	  * Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit
	  * for a while after the immediate release.
	  */
	 private void acquireWakeLock() {  
	            PowerManager pm = (PowerManager) this  
	                    .getSystemService(Context.POWER_SERVICE);  
	            PowerManager.WakeLock m_wakeObj = pm.newWakeLock(  
	                    PowerManager.ACQUIRE_CAUSES_WAKEUP  
	                            | PowerManager.ON_AFTER_RELEASE  
	                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ""); 
	            m_wakeObj.acquire(2000);
	            m_wakeObj.release();
	    }  
	
}
