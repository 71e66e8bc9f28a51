package com.ixretra.navicosdk.remotecontrol;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/** 
 * Class to handle the GoFree remote protocol. 
 *  
 * 
 */
public class GoFreeRemoteProtocol implements Runnable {

	private Context _context;
	private Socket _socket;
	private GoFreeRemoteProtocolListener _mCallback; 
	private String mIP;
	private int mPort;
	private byte [] _statebuf = new byte[512];
	private int _statedone = 0;
	private int _statetogo = 0;
	private int _statecmd = 0;
	private long _statelast = 0;
	private int _state = STATE_LEN1;
	private int _pingid;
	
	private static final String TAG = "GoFreeRemoteProtocol";
	
	static final int STATE_LEN1 = 1;
	static final int STATE_LEN2 = 2;
	static final int STATE_CMD1 = 3;
	static final int STATE_CMD2 = 4;
	static final int STATE_DATA = 5;
	
	static final short REMOTE_COMMAND_PING = 1;
	static final short REMOTE_COMMAND_PONG = 2;
	static final short REMOTE_COMMAND_AUTHENTICATE = 3;
	static final short REMOTE_COMMAND_SESSION = 4;
	static final short REMOTE_COMMAND_LOCK = 6;
	static final short REMOTE_COMMAND_TOUCH = 0x1001;
	static final short REMOTE_COMMAND_KEY = 0x1003;
	
	public static final int REMOTE_HW_KEY_PAGE=1;
    public static final int REMOTE_HW_KEY_MENU=2;
    public static final int REMOTE_HW_KEY_ZOOMIN=3;
    public static final int REMOTE_HW_KEY_ZOOMOUT=4;
    public static final int REMOTE_HW_KEY_POWER=5;
    public static final int REMOTE_HW_KEY_WAYPOINT=6;
    public static final int REMOTE_HW_KEY_ENTER=7;
    public static final int REMOTE_HW_KEY_CANCEL=8;
    public static final int REMOTE_HW_KEY_MOB=9;
    public static final int REMOTE_HW_KEY_GOTO=10;
    public static final int REMOTE_HW_KEY_MARK=11;
    public static final int REMOTE_HW_KEY_USER_FUNC=12;
    
    public static final byte TOUCH_PRESS=0;
    public static final byte TOUCH_MOVE=1;
    public static final byte TOUCH_RELEASE=2;
    public static final byte TOUCH_CANCEL=4;
	
    /** Indicates that the remote interface should not be locked using a password. */
    public static final int REMOTE_CAPS_NO_AUTH=1;
    /** Indicates that touch events are not supported, for example when everything is controlled using a wheel or knob. */
    public static final int REMOTE_CAPS_NO_TOUCH=0x10;
	
	/* Container class for pong message details. Instances of this will be sent to the 
	 * {@link GoFreeRemoteProtocolListener#GoFreeRemoteProtocolPong} callback. */
	public static class PongMessage {
		PongMessage(int pingid,byte protocolVersion,String modelName,String friendlyName,String firmwareVersion,int caps,ArrayList<Integer> keys,ArrayList<Integer> translations,int widthInPixels,int heightInPixels,int widthInMM,int heightInMM) {
			this.pingid = pingid;
			this.protocolVersion = protocolVersion;
			this.modelName = modelName;
			this.friendlyName = friendlyName;
			this.firmwareVersion = firmwareVersion;
			this.caps = caps;
			this.keys = keys;
			this.translations = translations;
			this.widthInPixels = widthInPixels;
			this.heightInPixels = heightInPixels;
			this.widthInMM = widthInMM;
			this.heightInMM = heightInMM;
		}
		/* The ping id, mainly for debugging. */
		public final int pingid;
		/* Version of the remote control protocol. */
		public final byte protocolVersion;
		/* Model name of the connected device. */
		public final String modelName;
		/* Friendly model name, useful for displaying to users. */
		public final String friendlyName;
		/* Firmware version of the connected device. */
		public final String firmwareVersion;
		/* Describes the remote device's capabilities. One of the {@link GoFreeRemoteProtocol#REMOTE_CAPS_NO_AUTH} or GoFreeRemoteProtocol#REMOTE_CAPS_NO_TOUCH. */
		public final int caps;
		/** Integer array indicating which remote keys are available on the remote device. */
		public final ArrayList<Integer> keys;
		/** Integer array indicating rotations of the axis available on the remote  device. This array is index compatible with the keys parameter. */
		public final ArrayList<Integer> translations;
		/* Width of the LCD device on the remote in pixels.*/
		public final int widthInPixels;
		/* Height of the LCD device on the remote in pixels.*/
		public final int heightInPixels;
		/* Physical width of the LCD device on the remote in millimetres.*/
		public final int widthInMM;
		/* Physical height of the LCD device on the remote in millimetres.*/
		public final int heightInMM;
		public String toString() {
			return new String("Pong message: id: "
												+ Integer.toHexString(this.pingid)
												+"\n\tprotocolVersion: "
												+this.protocolVersion
												+"\n\tmodelName: "
												+this.modelName
												+"\n\tfriendlyName: "
												+this.friendlyName
												+"\n \tfirmwareVersion: "
												+this.firmwareVersion
												+"\n\tpixel size: "
												+this.widthInPixels +"x"+ this.heightInPixels
												+"\n   mm size: "
												+this.widthInMM +"x"+ this.heightInMM
												+ "\n\tkeys: "
												+this.keys.toString());
		}
	};
	
	/* Container class for lock information state of the remote control. Instances of this will be sent to the 
	 * {@link GoFreeRemoteProtocolListener#GoFreeRemoteProtocolLock} callback. */
	public static final class LockMessage {
		LockMessage(boolean locked, ArrayList<Integer> allowedKeys) {
			this.locked = locked;
			this.allowedKeys = allowedKeys;
		}
		/* Returns if the remote control is locked using a password. REMOTE_CAPS_NO_AUTH of the 
		 * pong packet describes if this device supports locking at all. NO means we are free to run. */
		public final boolean locked;
		/* An integer array indicating which keys are allowed. If all keys are allowed this array will be
		 * empty. If there is one or more key locked code should perform the following check:
		 * if ( keycode != REMOTE_HW_KEY_CANCEL && lockmessage.allowedKeys.contains( <keycode> ) == false ) {
		 *		// Key is not allowed
		 *	}
		 */
		public final ArrayList<Integer> allowedKeys;
	}
	/* The key code sent for a key identifier: the REMOTE_HW_KEY_* codes are the identifiers themselves, 0 for any other. */
	public static int codeForKeyIdentifier(int keyIdentifier) {
		return (keyIdentifier >= REMOTE_HW_KEY_PAGE && keyIdentifier <= REMOTE_HW_KEY_USER_FUNC) ? keyIdentifier : 0;
	}

	public static String titleForKeyCode(int keycode) {
		if (keycode == REMOTE_HW_KEY_PAGE) {
			return "Pages";
		} else if (keycode == REMOTE_HW_KEY_MENU) {
			return "Menu";
		} else if (keycode == REMOTE_HW_KEY_ZOOMIN) {
			return "Zoom in";
		} else if (keycode == REMOTE_HW_KEY_ZOOMOUT) {
			return "Zoom out";
		} else if (keycode == REMOTE_HW_KEY_POWER) {
			return "Power";
		} else if (keycode == REMOTE_HW_KEY_WAYPOINT) {
			return "Waypoint";
		} else if (keycode == REMOTE_HW_KEY_ENTER) {
			return "Enter";
		} else if (keycode == REMOTE_HW_KEY_CANCEL) {
			return "Cancel";
		} else if (keycode == REMOTE_HW_KEY_MOB) {
			return "MOB";
		} else if (keycode == REMOTE_HW_KEY_GOTO) {
			return "Go To";
		} else if (keycode == REMOTE_HW_KEY_MARK) {
			return "Mark";
		} else
			return "Unknown";
	}
	
	public boolean sendPing() {
		// Returns false without sending until run() has opened the socket.
		if (_socket != null && _socket.isConnected()) {
			_pingid = getPingId();
			try {
				OutputStream stream = _socket.getOutputStream();
				// Frame: length 6 (2 command bytes plus a 4-byte id), command 0x0001, then the
				// ping id big-endian.
				byte [] buf = new byte[8];
				buf[0] = 0;
				buf[1] = 6;
				buf[2] = 0;
				buf[3] = REMOTE_COMMAND_PING;
				buf[4] = (byte)((_pingid >> 24) & 0xFF);
				buf[5] = (byte)((_pingid >> 16) & 0xFF);
				buf[6] = (byte)((_pingid >> 8) & 0xFF);
				buf[7] = (byte)(_pingid & 0xFF);
				stream.write(buf);
				stream.flush();
			} catch (IOException e) {
				Log.i(TAG,"IOException on outputstream");
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean sendAuthenticate() {
		if (_socket != null && _socket.isConnected()) {
			try {
				OutputStream stream = _socket.getOutputStream();
				// Frame: length 40 (2 command bytes plus 6 MAC bytes plus 32 model bytes), 42
				// bytes in all.
				byte [] buf = new byte[42];
				buf[0] = 0;
				buf[1] = 40;
				buf[2] = 0;
				buf[3] = REMOTE_COMMAND_AUTHENTICATE;
				String adapterAdress = getMacAddress();
				String [] parts = adapterAdress.split("[:]");
				// If the address does not split into six parts, the MAC bytes stay zero.
				if (parts.length == 6) {
					for (int i=0;i<6;i++) {
						buf[i+4] = (byte)Integer.parseInt(parts[i], 16);
					}
				}
				byte [] modelname = Build.MODEL.getBytes("UTF-8");
				int len = modelname.length;
				// The model name is cut to its 32-byte field. Shorter names leave the rest
				// zero-filled.
				if (len > 32)
					len = 32;
				for (int i=0;i<len;i++) {
					buf[i+10] = modelname[i];
				}
				stream.write(buf);
				stream.flush();
			} catch (IOException e) {
				Log.i(TAG,"IOException on outputstream");
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean sendTouchAtPoint(int x, int y, byte type, byte pressure) {
		if (_socket != null && _socket.isConnected()) {
			try {
				OutputStream stream = _socket.getOutputStream();
				// Frame: length 12, command 0x1001 (REMOTE_COMMAND_TOUCH), 4-byte time, 2-byte x,
				// 2-byte y, type, pressure.
				byte [] buf = new byte[14];
				buf[0] = 0;
				buf[1] = 12;
				buf[2] = 0x10;
				buf[3] = 1;
				long t = System.currentTimeMillis();
				// Only the low 32 bits of the millisecond clock are sent, so the value wraps.
				buf[4] = (byte)((t >> 24)&0xFF);	// ms since epoch, network byte order
				buf[5] = (byte)((t >> 16)&0xFF);
				buf[6] = (byte)((t >> 8)&0xFF);
				buf[7] = (byte)(t&0xFF);
				// Coordinates are sent as 16 bits, so only the low 16 bits of x and y reach the
				// device.
				buf[8] = (byte)((x >> 8)&0xFF);
				buf[9] = (byte)(x&0xFF);
				buf[10] = (byte)((y >> 8)&0xFF);
				buf[11] = (byte)(y&0xFF);
				buf[12] = type;
				buf[13] = pressure;
				stream.write(buf);
				stream.flush();
			} catch (IOException e) {
				Log.i(TAG,"IOException on outputstream");
				return false;
			}
			return true;
		}
		return false;	
	}

	
	public boolean sendKeyCode(int keycode, int translation) {
		if (_socket != null && _socket.isConnected()) {
			try {
				OutputStream stream = _socket.getOutputStream();
				// Frame: length 10, command 0x1003 (REMOTE_COMMAND_KEY), 4-byte key code, 4-byte
				// translation, all big-endian.
				byte [] buf = new byte[12];
				buf[0] = 0;
				buf[1] = 0xa;
				buf[2] = 0x10;
				buf[3] = 3;
				buf[4] = (byte)((keycode >> 24)&0xFF);	// network byte order
				buf[5] = (byte)((keycode >> 16)&0xFF);
				buf[6] = (byte)((keycode >> 8)&0xFF);
				buf[7] = (byte)(keycode&0xFF);
				buf[8] = (byte)((translation >> 24)&0xFF);
				buf[9] = (byte)((translation >> 16)&0xFF);
				buf[10] = (byte)((translation >> 8)&0xFF);
				buf[11] = (byte)(translation&0xFF);
				stream.write(buf);
				stream.flush();
			} catch (IOException e) {
				Log.i(TAG,"IOException on outputstream");
				return false;
			}
			return true;
		}
		return false;
	}

	private String getMacAddress() {
		WifiManager wifiMan = (WifiManager) _context.getSystemService( Context.WIFI_SERVICE );
		return wifiMan.getConnectionInfo().getMacAddress();
	}
	/**
	 * Reassembles the inbound stream into frames: a 2-byte big-endian length, a 2-byte command,
	 * then (length - 2) payload bytes. State survives between calls, so a frame may be split
	 * across any number of reads.
	 */
	private void parseBytes(byte []data, int size) {
		long t = System.currentTimeMillis();
		// If a partial frame has waited more than 1000 ms since the previous chunk, it is
		// abandoned and this chunk is read as the start of a new frame. The timer is not checked
		// while idle in STATE_LEN1.
		if ( (t - _statelast) > 1000 && _state != STATE_LEN1) {
			Log.i(TAG,"Taken too long for previous packet");
			_state = STATE_LEN1;
		}
		_statelast = t;
		Log.i(TAG,"Parsing bytes of size "+String.valueOf(size));
		
		int done = 0;
		while (size > 0) {
			switch (_state) {
			case STATE_LEN1:
			{
				int a = (data[done]) & 0xFF;
				_statetogo = a << 8;
				_statedone = 0;
				_state = STATE_LEN2;
				break;
			}
			case STATE_LEN2:
			{
				int a = data[done] & 0xFF;
				_statetogo |= a;
				// The length counts the 2 command bytes, so anything below 2 cannot hold a
				// command. It is dropped, and the next byte is read as a new length.
				if (_statetogo < 2) {
					Log.i(TAG, "Not enough bytes for packet: "+String.valueOf(_statetogo));
					_state = STATE_LEN1;
				} else {
					_state = STATE_CMD1;
				}
				break;
			}
			case STATE_CMD1:
			{
				_statetogo--;
				_statecmd = data[done] << 8;
				_state = STATE_CMD2;
				break;
			}
			case STATE_CMD2:
			{
				_statetogo--;
				_statecmd |= data[done];
				// A length of exactly 2 means a command with no payload. It is logged and never
				// dispatched, since dispatch happens only in STATE_DATA.
				if (_statetogo > 0) {
					_state = STATE_DATA;
				} else {
					Log.i(TAG,"Empty message: "+String.valueOf(_statecmd));
					_state = STATE_LEN1;
				}
				break;
			}
			case STATE_DATA:
			{
				_statetogo--;
				// Payload beyond the 512-byte buffer is still counted and consumed, so framing
				// stays in step. The oversized frame is then discarded below instead of parsed.
				if (_statedone < _statebuf.length) {
					_statebuf[_statedone] = data[done];
				}
				_statedone++;
				if (_statetogo == 0) {
					if (_statedone > _statebuf.length) {
						Log.i(TAG,"Packet too large: "+String.valueOf(_statedone));
					} else if (_statecmd == REMOTE_COMMAND_PONG) {
						parsePongMessage();
					} else if (_statecmd == REMOTE_COMMAND_SESSION) {
						parseSessionMessage();
					} else if (_statecmd == REMOTE_COMMAND_LOCK) {
						parseLockMessage();
					} else {
						Log.i(TAG,"Unknown message: "+String.valueOf(_statecmd));
					}
					_state = STATE_LEN1;
				}
				break;
			}
			default:
				Log.i(TAG,"Unknown state machine state");
				break;
			}
			// Every state, including the unknown-state branch, consumes exactly one input byte.
			done++;
			size--;
		}
	}
	
	private void parsePongMessage() {
		// Pong payload layout: 0-3 ping id, 4 protocol version, 5-36 model, 37-68 friendly name,
		// 69-84 firmware, 85-88 caps, 89-92 key count, then 8 bytes per key, then four 2-byte
		// sizes.
		int pingid = ((_statebuf[0] & 0xFF) << 24) | ((_statebuf[1] & 0xFF) << 16) | ((_statebuf[2] & 0xFF) << 8) | (_statebuf[3] & 0xFF);
		byte protocolVersion = (byte)(_statebuf[4] & 0xFF);
		// trim() strips the NUL padding of the fixed-width text fields, because it removes every
		// char at or below U+0020.
		String Model = new String(_statebuf,5,32,Charset.forName("UTF-8")).trim();
		String FriendlyName = new String(_statebuf,37,32,Charset.forName("UTF-8")).trim();
		String FirmwareVersion = new String(_statebuf,69,16,Charset.forName("UTF-8")).trim();
		int caps = ((_statebuf[85] & 0xFF) << 24) | ((_statebuf[86] & 0xFF) << 16) | ((_statebuf[87] & 0xFF) << 8) | (_statebuf[88] & 0xFF);
		// The count is assembled as an int before widening, so a count with the top bit set
		// becomes negative and is rejected below.
		long keylen = ((_statebuf[89] & 0xFF) << 24) | ((_statebuf[90] & 0xFF) << 16) | ((_statebuf[91] & 0xFF) << 8) | (_statebuf[92] & 0xFF);
		// Requires the key pairs plus the 8 bytes of sizes to lie within the received payload.
		// Example: 3 keys need 93 + 24 + 8 = 125 bytes.
		if (keylen < 0 || 93 + keylen * 8 + 8 > _statedone) {
			Log.i(TAG,"Invalid pong message length: "+String.valueOf(_statedone));
			return;
		}
		ArrayList<Integer> keys = new ArrayList<Integer>();
		ArrayList<Integer> translations = new ArrayList<Integer>();
		long done = 0;
		int cur = 93;
		if (keylen > 0) {
			while (done < keylen) {
				// Get the key and the translation
				Integer key = (((_statebuf[cur] & 0xFF) << 24) | ((_statebuf[cur+1] & 0xFF) << 16) | ((_statebuf[cur+2] & 0xFF) << 8) | (_statebuf[cur+3] & 0xFF));
				Integer translation = (((_statebuf[cur+4] & 0xFF) << 24) | ((_statebuf[cur+5] & 0xFF) << 16) | ((_statebuf[cur+6] & 0xFF) << 8) | (_statebuf[cur+7] & 0xFF));
				cur += 8;
				done++;
				keys.add(key);
				translations.add(translation);
			}
		}
		// Masking with 0xFF00 stops a high byte of 0x80 or more from sign-extending. Each size is
		// an unsigned 16-bit value.
		int width = (((_statebuf[cur] << 8) & 0xFF00) | (_statebuf[cur+1] & 0xFF));
		cur += 2;
		int height = (((_statebuf[cur] << 8) & 0xFF00) | (_statebuf[cur+1] & 0xFF));
		cur += 2;
		int widthmm = (((_statebuf[cur] << 8) & 0xFF00) | (_statebuf[cur+1] & 0xFF));
		cur += 2;
		int heightmm = (((_statebuf[cur] << 8) & 0xFF00) | (_statebuf[cur+1] & 0xFF));
		
		PongMessage message = new PongMessage(pingid,protocolVersion,Model,FriendlyName,FirmwareVersion,caps,keys,translations,width,height,widthmm,heightmm);

		_mCallback.GoFreeRemoteProtocolPong(this, message);
	}

	private void parseSessionMessage() {
		// Formatter prints a negative byte with %02X as its unsigned value, so each octet is
		// always two hex digits.
		String devaddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",_statebuf[0],_statebuf[1],_statebuf[2],_statebuf[3],_statebuf[4],_statebuf[5]);
		String ourmac = getMacAddress();
		// A MAC mismatch is only logged. The callback fires with the same flag either way, and
		// payload byte 6 equal to 1 means authenticated.
		if (devaddress.toUpperCase().equals(ourmac.toUpperCase())) {
			_mCallback.GoFreeRemoteProtocolSession(this, (_statebuf[6] == 1) ? true : false);
		} else {
			Log.i(TAG,"Session mac address not equal: "+devaddress+" vs ours of "+ourmac);
			_mCallback.GoFreeRemoteProtocolSession(this, (_statebuf[6] == 1) ? true : false);
		}
	}

	private void parseLockMessage() {
		boolean locked;
		locked = (_statebuf[0] == 1) ? true : false;

		long keyslen = ((_statebuf[1] & 0xFF) << 24) | ((_statebuf[2] & 0xFF) << 16) | ((_statebuf[3] & 0xFF) << 8) | (_statebuf[4] & 0xFF);
		// Layout: byte 0 lock flag (1 means locked), 1-4 key count, then 4 bytes per allowed key.
		// Example: 2 keys need 5 + 8 = 13 bytes.
		if (keyslen < 0 || 5 + keyslen * 4 > _statedone) {
			Log.i(TAG,"Invalid lock message length: "+String.valueOf(_statedone));
			return;
		}
		ArrayList<Integer> allowedKeys = new ArrayList<Integer>();
		int cur=5;
		long done = 0;
		if (keyslen > 0) {
			while (done < keyslen) {
				Integer key = (((_statebuf[cur] & 0xFF) << 24) | ((_statebuf[cur+1] & 0xFF) << 16) | ((_statebuf[cur+2] & 0xFF) << 8) | (_statebuf[cur+3] & 0xFF));
				cur += 4;
				done++;
				allowedKeys.add(key);
			}
		}
		LockMessage lmessage = new LockMessage(locked,allowedKeys);
		_mCallback.GoFreeRemoteProtocolLock(this, lmessage);
	}
	public static interface GoFreeRemoteProtocolListener {
		public void GoFreeRemoteProtocolDisconnected(GoFreeRemoteProtocol protocol);
		public void GoFreeRemoteProtocolConnected(GoFreeRemoteProtocol protocol);
		/* Lock message from the MFD. MFD might send multiple of these if the locked condition
		 * is changed between pong's. Any code relying on this information should
		 * check the validity of this message. */
		public void GoFreeRemoteProtocolLock(GoFreeRemoteProtocol protocol, LockMessage message);
		/* New pong received from the connected MFD. */
		public void GoFreeRemoteProtocolPong(GoFreeRemoteProtocol protocol, PongMessage message);
		/* Session message. Controlling device must call sendAuthenticate method. */
		public void GoFreeRemoteProtocolSession(GoFreeRemoteProtocol protocol, boolean authenticated);
	}
	
	public GoFreeRemoteProtocol(Context context,GoFreeRemoteProtocolListener listener,String IP,int port) {
		_context = context;
		mIP = IP;
		mPort = port;

		 try {
			 	_mCallback = (GoFreeRemoteProtocolListener)listener;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(context.toString()
	                    + " must implement GoFreeRemoteProtocolListener");
	        }		
	}
	
	// Daemon thread to handle the remote protocol state machine and network traffic
	public volatile boolean running = true;	// Set this to false to stop the daemon
	public void run() {

		try {
			_socket = new Socket(mIP, mPort);

			_mCallback.GoFreeRemoteProtocolConnected(this);
			
			byte [] buf = new byte [512];
			InputStream stream = _socket.getInputStream();

			// A 2 s read timeout lets the loop wake up and re-check running. The timeout itself is
			// swallowed below.
			_socket.setSoTimeout(2000);
			while (running) {
				try {
					int done = stream.read(buf);
					if (done > 0) {
						parseBytes(buf,done);
					} else if (done == -1) {
						running = false;		
					}					
				} catch (SocketTimeoutException e) {}
			}

		} catch (UnknownHostException e) {
			Log.i(TAG,"Cannot find host to connect too: "+mIP+":"+String.valueOf(mPort));
		} catch (IOException e) {
			Log.i(TAG,"InputOutput exception: "+mIP+":"+String.valueOf(mPort));
		} catch (CancellationException e) {
			_mCallback.GoFreeRemoteProtocolDisconnected(this);
		} catch (Exception e) {
			Log.i(TAG,"Caught unknown exception: "+e.getMessage());
		}
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				Log.i(TAG,"Failed to close socket");
			}
		}
		// The socket is closed and listeners are told of the disconnect on every exit path,
		// including a failed connect.
		_mCallback.GoFreeRemoteProtocolDisconnected(this);
	}	
	
	// Fixed value used as the ping id
	private static int getPingId() {
		return 99;
	}
}
