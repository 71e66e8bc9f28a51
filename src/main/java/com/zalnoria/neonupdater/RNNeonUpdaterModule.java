/*
 * Runs a local TCP file server for a React Native app. start binds a ServerSocket on a
 * system-chosen port, stores the root directory and the name map, and launches ServerSocketTask,
 * which accepts connections in a loop. Each accepted socket gets a FileCopy thread. That thread
 * reads one request line, picks a file by whether the line contains ".json" or ".zip", and streams
 * it back while emitting CONNECTED, DOWNLOAD_PROGRESS and ERROR events to JavaScript. filesRootDir
 * and fileMap are shared fields read by the copy threads, and start sets them before launching the
 * accept thread. A new connection interrupts any copy still running.
 */
package com.zalnoria.neonupdater;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RNNeonUpdaterModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;
  /**
   * Null until start succeeds and again after close; it can also hold a thread that has already
   * finished.
   */
  private ServerSocketTask serverSocketTask = null;
  private String filesRootDir = null;
  /**
   * Maps the fixed request keys "config-ab.json" and "ota_ab.zip" to stored file names;
   * getFileName reads it from copy threads.
   */
  private ReadableMap fileMap = null;
  private static final String TAG = "RNNeonUpdater";
  /**
   * Chunk size for each read and write in FileCopy; progress is recomputed after every chunk.
   */
  private static final int TRANSFER_BUFFER_SIZE = 8192;


  public RNNeonUpdaterModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNNeonUpdater";
  }

  /**
   * The enum's string value is used as the JavaScript event name, so listeners subscribe to
   * "CONNECTED", "DOWNLOAD_PROGRESS" or "ERROR".
   */
  private void sendEvent(EventName eventName,
                          WritableMap params) {
    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName.toString(), params);
  }

  private void sendConnectedEvent(String client) {
    WritableMap params = Arguments.createMap();
    params.putString("client", client);
    sendEvent(EventName.CONNECTED, params);
  }

  private void sendErrorEvent(String client, String error) {
    WritableMap params = Arguments.createMap();
    params.putString("client", client);
    params.putString("error", error);
    sendEvent(EventName.ERROR, params);
  }

  private void sendDownloadEvent(String client,
                                 String fileName,
                                 int percentage) {
    WritableMap params = Arguments.createMap();
    params.putString("client", client);
    params.putString("fileName", fileName);
    params.putInt("percentage", percentage);
    sendEvent(EventName.DOWNLOAD_PROGRESS, params);
  }


  /**
   * Checks isAlive as well as null because the accept thread can end on its own after a socket
   * error, and start should then be allowed again.
   */
  private boolean isTaskRunning() {
    return serverSocketTask != null && serverSocketTask.isAlive();
  }

  @ReactMethod
  public void start(String filesRootDir, ReadableMap fileMap,
                    final Promise promise) {
    // Only one server at a time; a second start rejects without replacing filesRootDir or fileMap.
    if (isTaskRunning()) {
      promise.reject(new Error("server running"));
    } else {
      this.filesRootDir = filesRootDir;
      this.fileMap = fileMap;
      try {
        // 0: system automatically find a free port
        ServerSocket serverSocket = new ServerSocket(0);
        int serverPort = serverSocket.getLocalPort();
        serverSocketTask = new ServerSocketTask(serverSocket);
        serverSocketTask.start();
        Log.v(TAG, "start server socket at port " + serverPort);
        // Resolves with the chosen port so the JavaScript side can tell peers where to connect.
        promise.resolve(serverPort);
      } catch (IOException e) {
        e.printStackTrace();
        promise.reject(e);
      }
    }
  }


  @ReactMethod
  public void isRunning(final Promise promise) {
    promise.resolve(isTaskRunning());
  }

  @ReactMethod
  public void close(final Promise promise) {
    // With no server, close resolves at once, so repeated calls are harmless.
    if (serverSocketTask == null) {
      promise.resolve(null);
      return;
    }
    // Closing the socket makes the blocked accept in run throw, which is what ends the loop;
    // interrupt alone does not wake accept.
    serverSocketTask.close();
    serverSocketTask = null;
    promise.resolve(null);
  }

  private String getClientAddress(Socket socket) {
    InetAddress inetAddress = socket.getInetAddress();
    return inetAddress.getHostAddress();
  }

  /**
   * Returns the mapped name when the key exists, otherwise the key itself; for example, with
   * fileMap {"ota_ab.zip": "update.zip"}, "ota_ab.zip" yields "update.zip", and without that entry
   * it yields "ota_ab.zip".
   */
  private String getFileName(String iOSFileName) {
    String fileName = iOSFileName;
    if (fileMap.hasKey(iOSFileName)) {
      fileName = fileMap.getString(iOSFileName);
    }
    Log.v(TAG, "getFileName from " + iOSFileName + " return " + fileName);
    return fileName;
  }

  public class ServerSocketTask extends Thread {
    private ServerSocket serverSocket;

    public ServerSocketTask(ServerSocket serverSocket) {
      super();
      this.serverSocket = serverSocket;
    }

    /**
     * Called from both the module's close and run's finally; the isClosed check turns the second
     * call into a no-op.
     */
    public void close() {
      if (!serverSocket.isClosed()) {
        try {
          serverSocket.close();
          this.interrupt();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    public void run() {
      Socket socket = null;
      List<Thread> threadList = new ArrayList<>();
      try {
        Log.v(TAG, "Ready for connection : " + serverSocket.getLocalPort());
        while (!this.isInterrupted()) {
          // Blocks until a client connects; throws once the server socket is closed, which leads
          // into finally.
          socket = serverSocket.accept();

          // a new connection cancels transfers still running
          for (int i = threadList.size() - 1; i >= 0; i--) {
            if (threadList.get(i).isAlive()) {
              threadList.get(i).interrupt();
            }
            threadList.remove(threadList.get(i));
          }

          Thread fileCopy = new FileCopy(socket);
          fileCopy.start();
          threadList.add(fileCopy);
        }
      } catch (IOException | NullPointerException e) {
        e.printStackTrace();
      } finally {
        // Stopping the server also cancels any copy still running, since each copy is interrupted
        // here.
        this.close();
        for (Thread thread : threadList) {
          if (thread.isAlive()) {
            thread.interrupt();
          }
        }
        threadList.clear();
      }
    }
  }

  /**
   * equalsName compares a plain string against the event's wire name.
   */
  enum EventName {

    CONNECTED("CONNECTED"), DOWNLOAD_PROGRESS(
      "DOWNLOAD_PROGRESS"), ERROR("ERROR");

    private final String name;

    EventName(String s) {
      name = s;
    }

    public boolean equalsName(String otherName) {
      return name.equals(otherName);
    }

    @Override
    public String toString() {
      return this.name;
    }

  }

  public class FileCopy extends Thread {
    private Socket socket;

    public FileCopy(Socket socket) {
      super();
      this.socket = socket;
    }

    private long getFileSize(String filePath) {
      return new File(filePath).length();
    }

    public void run() {
      InputStream inputStream = null;
      OutputStream outputStream = null;
      try {
        String client = getClientAddress(socket);
        Log.v(TAG, "Connection successful :" + client);
        sendConnectedEvent(client);


        inputStream = socket.getInputStream();
        // Only the first line is used as the request; readLine returns null if the client closes
        // without sending a line.
        String fileName =
          new BufferedReader(new InputStreamReader(inputStream)).readLine();
        Log.v(TAG, "FileName : " + fileName);

        outputStream = socket.getOutputStream();

        ContentResolver cr = reactContext.getContentResolver();
        Log.v(TAG, "filepathuri : " + filesRootDir);

        // Matching is by substring, so "a.json" and "x.json.bak" both select the config file. If
        // neither matches, mappedFileName stays null and the concatenated path ends in the text
        // "null".
        String mappedFileName = null;
        if (fileName != null && fileName.contains(".json")) {
          mappedFileName = getFileName("config-ab.json");
        } else if (fileName != null && fileName.contains(".zip")) {
          mappedFileName = getFileName("ota_ab.zip");
        }

        String filePath = filesRootDir + File.separator + mappedFileName;
        try {
          // Replaces the socket's input stream with the file stream; the socket side is released
          // when the socket is closed in finally.
          inputStream = cr.openInputStream(Uri.fromFile(new File(filePath)));
        } catch (FileNotFoundException e) {
          inputStream = null;
        }


        if (inputStream == null) {
          sendErrorEvent(client, "can not found file " + fileName);
        } else {
          long fileSize = getFileSize(filePath);

          Log.v(TAG, "File copy started, Size :" + fileSize);
          sendDownloadEvent(client, fileName, 0);
          byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
          long sendSize = 0;
          int oldPercentage = 0, percentage;
          int read;
          // The interrupt flag is checked before each read, so a cancelled copy stops within one
          // chunk.
          while (!isInterrupted() && (read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            sendSize += read;
            // Events fire only when the whole-number percentage changes; for a 20000-byte file,
            // chunks give 8192 → 40, 16384 → 81 and 20000 → 100, so the events are 0, 40, 81 and
            // 100.
            percentage = (int) (100 * sendSize / fileSize);
            if (percentage != oldPercentage) {
              Log.v(TAG, String.format("client %s oldPercentage %d percentage" +
                " " + "%d", client, oldPercentage, percentage));
              sendDownloadEvent(client, fileName, percentage);
              oldPercentage = percentage;
            }
          }
          outputStream.close();
          inputStream.close();
          // A cancelled copy still closes its streams normally, and no error event is sent for it.
          if (isInterrupted()) {
            Log.d(TAG, "File copied cancelled");
          } else {
            Log.d(TAG, "File copied Successfully : " + client + " send size:" +
              sendSize);
          }
        }

      } catch (FileNotFoundException e) {
        Log.d(TAG, e.toString());
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        Log.d(TAG, e.toString());
      } finally {
        // Closes whichever input stream is held at this point, and the socket, on every path
        // including failures.
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (!socket.isClosed()) {
          try {
            socket.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
