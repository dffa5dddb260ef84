/*
 * Sends tasks as HTTP POST requests over one persistent TCP socket and reads HTTP responses back
 * on it. A write thread waits for a ready task, opens the socket when none exists by trying hosts
 * from the group's ServerPool, then wakes the read thread through socketLock. The read thread
 * parses each response's headers, ETag flags and body and hands the result to handleResponse. On
 * any failure, either thread closes the socket under socketLock, stops the transport and expires
 * pending tasks. The next write then reconnects.
 */
package com.net.task;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.net.number.ByteUtils;
import com.net.number.log.NetLog;
import net.jcip.annotations.GuardedBy;

public final class TcpConnection extends TaskScheduler {
	final Object socketLock;
	@GuardedBy("socketLock")
	Socket socket;
	volatile long lastSendTime;
	@GuardedBy("socketLock")
	InputStream inputStream;

	public TcpConnection(int index, ConnectionBase plat) {
		super(index, plat);
		socketLock = new Object();
		new WriteThread().start();
		new ReadThread().start();
	}

	/**
	 * Makes two attempts with a 5 s connect timeout each and returns null if both fail. On success
	 * it clears the host's state and records it as currentServer.
	 */
	private Socket connectSocket(HostEntry host) {
		final InetSocketAddress addr = new InetSocketAddress(host.host, host.port);
		for (int i = 0; i < 2; i++) {
			final Socket s = new Socket();
			try {
				final long now = platform.uptimeMillis();
				s.connect(addr, 5000);
				final long t2 = platform.uptimeMillis();
				new StringBuilder("Socket connected to ").append(host).append(" in ").append(t2 - now).append("ms");
				NetLog.info();
				host.state = 0;
				currentServer = host;
				return s;
			} catch (final IOException e) {
				new StringBuilder("Socket connected to ").append(host).append(" failed. ").append(e.getMessage());
				NetLog.debug();
				try {
					s.close();
				} catch (final IOException e2) {
				}
			}
		}
		return null;
	}

	/**
	 * Reads exactly length bytes in pieces of at most 8192, so 20000 bytes arrive as reads of up
	 * to 8192, 8192 and 3616. A stream that ends early raises EOFException instead of returning a
	 * short array.
	 */
	private static byte[] readBody(InputStream is, int length) throws IOException {
		final byte[] chunk = new byte[8192];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			final int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n == -1)
				throw new EOFException("Unexpected end of stream");
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	protected final byte[] buildRequest(Task task) {
		final byte[] data = super.buildRequest(task);
		if (data == null)
			return null;
		final StringBuilder buf = new StringBuilder();
		buf.append("POST / HTTP/1.1\r\n");
		buf.append("Content-Type: application/x-www-form-urlencoded\r\n");
		buf.append("User-Agent: CGS\r\n");
		buf.append("Content-Length:").append(data.length).append("\r\n");
		buf.append("\r\n");
		byte[] headers;
		try {
			headers = buf.toString().getBytes("US-ASCII");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
		final byte[] result = new byte[headers.length + data.length];
		System.arraycopy(headers, 0, result, 0, headers.length);
		System.arraycopy(data, 0, result, headers.length, data.length);
		return result;
	}

	private final class ReadThread extends Thread {
		/**
		 * Blocks until the write thread publishes a socket, then copies the group, host, socket
		 * and stream under the lock. The blocking reads then run without holding socketLock, which
		 * the writer needs.
		 */
		@Override
		public final void run() {
			while (true) {
				ChannelGroup grp;
				HostEntry server;
				Socket s;
				InputStream is;
				synchronized (socketLock) {
					while (socket == null) {
						try {
							socketLock.wait();
						} catch (final InterruptedException ex) {
						}
					}
					grp = serverList;
					server = currentServer;
					s = socket;
					is = inputStream;
				}

				final Packet response = new Packet();
				try {
					// 接收并解析 http 消息头
					StringBuffer buf = new StringBuffer();
					// Counts consecutive CR or LF bytes. A count of 4 means the blank line ending
					// the headers has arrived, and a stream that ends earlier stops the scan too.
					int lineCount = 0;
					while (true) {
						final int x = is.read();
						if (x == -1) {
							break;
						}
						if (x == '\r' || x == '\n') {
							lineCount++;
						} else {
							lineCount = 0;
						}
						buf.append((char) x);
						if (lineCount == 4) {
							break;
						}
					}

					// The headers are upper-cased before matching, so the status and header checks
					// ignore case. Any status other than 200 OK goes to the general failure path.
					final String headerString = new String(buf).toUpperCase();
					if (headerString.indexOf("200 OK") == -1) {
						throw new RuntimeException("ResponseCode is not 200 OK. " + buf);
					}
					final boolean transferEncodingChunked = (headerString.indexOf("TRANSFER-ENCODING: CHUNKED") != -1);

					// 得到要读取的字节数
					final String length = StreamUtil.extractHeader(headerString, "CONTENT-LENGTH:");
					if (length == null && !transferEncodingChunked) {
						throw new RuntimeException("得到content-length时发生异常！");
					}
					// A missing Content-Length becomes 0. The body is then read chunked if that
					// encoding was declared, and an explicit Content-Length of 0 without chunking
					// is rejected below.
					final int contentLength = (length == null) ? 0 : Integer.parseInt(length);

					// 得到业务标识
					final String e_tag = StreamUtil.extractHeader(headerString, "ETag");
					// A non-empty ETag carries four comma-separated numbers in the order primary
					// flag, length, tertiary flag, secondary flag. Without one, the packet gets
					// primaryFlag and length -1.
					if (e_tag == null || "".equals(e_tag)) {
						response.primaryFlag = (byte) -1;
						response.length = -1;
						response.tertiaryFlag = 0;
						response.secondaryFlag = 0;
					} else {
						final String[] item = ByteUtils.split(e_tag, ",");
						response.primaryFlag = Byte.parseByte(item[0].trim());
						response.length = Integer.parseInt(item[1].trim());
						response.tertiaryFlag = Byte.parseByte(item[2].trim());
						response.secondaryFlag = Byte.parseByte(item[3].trim());
					}

					// 读取内容data
					byte[] data;
					if (contentLength > 0) {
						data = readBody(is, contentLength);
					} else if (transferEncodingChunked) {
						data = StreamUtil.readChunked(is);
					} else {
						throw new RuntimeException("ReadSocket error: Unknown content length");
					}
					response.data = data;

					// 统计包大小
					final int responseBytes = buf.length() + data.length;
					// The size passed to grp.reset is the header characters plus the body bytes.
					NetLog.debug();
					grp.reset(responseBytes);

					// 执行消息处理
					handleResponse(response);
				} catch (final SocketTimeoutException e) {
					final long now = platform.uptimeMillis();
					// The 30 s read timeout only drops the connection when no transport is set and
					// nothing was sent for 30 s. Otherwise the loop simply reads again on the same
					// socket.
					if (transport == null && lastSendTime + 30000L < now) {
						if (server.recordFailure(now)) {
							new StringBuilder("Receive timeout twice ").append(currentServer);
							NetLog.error();
						}
						synchronized (socketLock) {
							// Cleans up only if the socket is still the one this read used, so a
							// socket the writer has since reopened is not closed.
							if (socket == s) {
								if (socket != null) {
									try {
										socket.close();
									} catch (final IOException ex) {
									}
									socket = null;
								}
								if (e != null)
									new StringBuilder().append("Socket timeout.").append(" ").append(e.getMessage());
								NetLog.info();
								stopTransport();
								expireTasks();
							}
						}
					}
				} catch (final Exception e) {
					// Any other read error, such as a bad status, a parse error or end of stream,
					// closes this socket at once and marks the host as failed.
					if (server.recordFailure(platform.uptimeMillis())) {
						new StringBuilder("Connection break twice ").append(currentServer);
						NetLog.error();
					}
					synchronized (socketLock) {
						if (socket == s) {
							if (socket != null) {
								try {
									socket.close();
								} catch (final IOException ex) {
								}
								socket = null;
							}
							if (e != null)
								new StringBuilder().append("Socket disconnected.").append(" ").append(e.getMessage());
							NetLog.info();
							stopTransport();
							expireTasks();
						}
					}
				}
			}
		}
	}

	/**
	 * Sleeps on taskLock until a task is ready, ensures a socket exists, then sends one task per
	 * pass. os is kept across passes and is replaced only when the socket is recreated.
	 */
	private final class WriteThread extends Thread {
		@Override
		public final void run() {
			OutputStream os = null;
			while (true) {
				final TaskScheduler scheduler = TcpConnection.this;
				synchronized (scheduler.taskLock) {
					// 等待有待发送的任务
					while (true) {
						// A task is ready when its packageId is -1. The writer checks the
						// no-session queue first, then the session queue if no session task is
						// set, and otherwise only the session task itself.
						final Iterator<Task> iterator = scheduler.noSessionQueue.iterator();
						boolean writeEnable = false;
                        while (iterator.hasNext()) {
                            final Task task = iterator.next();
                            if (task.packageId == -1) {
                                writeEnable = true;
                                break;
                            }
                        }
                        if (!writeEnable) {
                            if (scheduler.sessionTask == null) {
                                final Iterator<Task> iterator2 = scheduler.sessionQueue.iterator();
                                while (iterator2.hasNext()) {
                                    final Task task2 = iterator2.next();
                                    if (task2.packageId == -1) {
                                        writeEnable = true;
                                        break;
                                    }
                                }
                            } else {
                                writeEnable = (scheduler.sessionTask.packageId == -1);
                            }
                        }

                        if (writeEnable) {
                            break;
                        }

                        try {
                            scheduler.taskLock.wait();
                        } catch (final InterruptedException ex2) {}
					}
				}
				// A requested server switch closes the current socket, so the connect block below
				// reconnects.
				final boolean abort = checkServerSwitch();
				synchronized (socketLock) {
					if (abort) {
						if (socket != null) {
							try {
								socket.close();
							} catch (final IOException e2) {
							}
							socket = null;
						}
						NetLog.info();
						stopTransport();
					}
					if (socket == null) {
						Exception error = null;
						try {
							serverList = platform.getGroup();
							if (serverList == null)
								throw new IOException("无可用网络");
							final ServerPool pool = serverList.getOrCreate(gid);
							NetLog.debug();
							final List<HostEntry> failed = new ArrayList<>();
							int i = 0;
							while (true) {
								// Allows 24 passes per connect round, counting passes that hit an
								// already-failed host. With three hosts all failing, this gives
								// three connect attempts before the cursor is rewound and the
								// round gives up.
								if (i >= 24) {
									pool.rewind();
									throw new IOException("无法连接服务器");
								}
								final HostEntry server = pool.findServer(platform.uptimeMillis());
								if (server == null) {
									throw new IOException("无可用服务器");
								}
								// Hosts that failed in this round are not dialed again. skipServer
								// moves the cursor on so findServer offers a different host.
								if (!failed.contains(server)) {
									final Socket s = connectSocket(server);
									if (s != null) {
										socket = s;
										break;
									}
									failed.add(server);
									pool.skipServer(server);
								}
								++i;
							}
							// The 30 s read timeout set here is what makes the read thread's
							// timeout branch fire.
							socket.setSoTimeout(30000);
							socket.setTcpNoDelay(true);
							os = socket.getOutputStream();
							inputStream = socket.getInputStream();
						} catch (final Exception e3) {
							inputStream = null;
							error = e3;
							os = null;
						}
						// The read thread is woken only when both streams exist. Any partial setup
						// is closed, and os stays null.
						if (os != null && inputStream != null) {
							socketLock.notify();
						} else {
							if (socket != null) {
								try {
									socket.close();
								} catch (final IOException e4) {
								}
								socket = null;
							}
							if (error != null)
								new StringBuilder().append("Error creating socket.").append(" ")
										.append(error.getMessage());
							NetLog.info();
							stopTransport();
							os = null;
						}
					}
				}
				// Without a stream, every queued task is failed instead of sent.
				if (os == null) {
					failAllTasks();
				} else {
					// The send time is recorded before writing, and the read thread uses it to
					// decide whether a timeout means the connection is dead.
					lastSendTime = platform.uptimeMillis();
					final Task p = pollNextTask();
					try {
						if (p instanceof HeartBeat) {
							new StringBuilder().append(p.name).append(": 发送心跳包");
							NetLog.debug();
							synchronized (socketLock) {
								// A heartbeat is a single zero byte written under socketLock. Full
								// requests are written without that lock.
								os.write(0);
								os.flush();
							}
						} else if (p != null) {
							final byte[] data = buildRequest(p);
							if (data != null) {
								new StringBuilder().append(p.name).append(": 发送请求数据, 发").append(data.length);
								NetLog.debug();
								os.write(data);
								os.flush();
								// serverList.reset receives the number of request bytes written.
								serverList.reset(data.length);
							} else {
								new StringBuilder().append(p.name).append(": 请求数据为空");
								NetLog.warn();
							}
						}
					} catch (final Exception e5) {
						synchronized (socketLock) {
							if (socket != null) {
								try {
									socket.close();
								} catch (final IOException e6) {
								}
								socket = null;
							}
							if (e5 != null)
								new StringBuilder().append("Socket disconnected.").append(" ").append(e5.getMessage());
							NetLog.info();
							stopTransport();
						}
						// Pending tasks are expired after socketLock is released.
						expireTasks();
					}
				}
			}
		}
	}
}
