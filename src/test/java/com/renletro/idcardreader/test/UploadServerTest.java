/*
 * Starts one TcpServer for the whole class on a loopback port chosen by the system. It has an
 * EchoHandler on command 0x06, guarded by a RejectAllAuthenticator, and a LogUploadHandler on 0x32
 * that writes into a temporary uploads folder. The tests then reach the server through a separate
 * LogUploader process and through a raw Connection, and they also exercise ToolHelper's console
 * exit wait. The port is read back by reflection from the server's private serverSocket field,
 * because start(0) leaves the choice to the system. Each test swaps System.out for an in-memory
 * buffer so that server log lines printed during the test can be asserted.
 */
package com.renletro.idcardreader.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import apdu.JsonPacket;
import apdu.Packet;
import app.comm.Connection;
import app.comm.ProtocolException;
import app.event.EventDispatcher;
import app.server.Dispatcher;
import app.server.TcpServer;
import app.upload.DirectoryProvider;
import app.upload.LogUploadHandler;
import common.ToolHelper;

/** The command server wired as SimpleServerTest does, on a free loopback port. */
public class UploadServerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The upload handler returns this folder as both its primary and its fallback directory, so
     * every upload lands here whichever directory it picks.
     */
    static File uploads;
    static int port;

    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream stdout;

    /**
     * Handlers and validators are registered through static Dispatcher calls before the server
     * starts, so they are in place before the first connection arrives.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        uploads = tmp.newFolder("uploads");
        Dispatcher.registerHandler((byte) 0x06, new EchoHandler());
        Dispatcher.registerHandler((byte) 0x32, new LogUploadHandler(new DirectoryProvider() {
            public File getPrimaryDir() {
                return uploads;
            }

            public File getFallbackDir() {
                return uploads;
            }
        }));
        Dispatcher.registerValidator((byte) 0x06, new RejectAllAuthenticator());
        TcpServer server = new TcpServer();
        server.start(0);
        EventDispatcher.register(new LogUploadTopicProvider());
        // The name must match TcpServer's private field. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test in the class fails at setup.
        Field socket = TcpServer.class.getDeclaredField("serverSocket");
        socket.setAccessible(true);
        port = ((ServerSocket) socket.get(server)).getLocalPort();
    }

    @Before
    public void captureServerLog() throws Exception {
        stdout = System.out;
        // Auto-flush and UTF-8 let serverLog() decode the Chinese log lines the server prints.
        // Server threads print to whatever System.out is at print time, so only lines printed
        // after this swap are captured.
        System.setOut(new PrintStream(serverLog, true, "UTF-8"));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /**
     * Decodes the whole buffer on every call, so each assertion sees everything printed since this
     * test's setup; JUnit gives every test a fresh instance, so the buffer starts empty.
     */
    private String serverLog() {
        return new String(serverLog.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void logUploaderSendsTheFileByteForByte() throws Exception {
        File work = tmp.newFolder("client");
        // The uploader reads the server address and port from service.ini in its working
        // directory; the port is the one found at class setup.
        Files.write(new File(work, "service.ini").toPath(),
                ("[MANAGE]\nSERVER = 127.0.0.1\nPORT = " + port + "\n").getBytes(StandardCharsets.UTF_8));
        // Fills 3000 bytes with i*7 cut to a byte, so index 40 gives 280, stored as 24. The many
        // byte values would expose any text re-encoding on the way, because the saved file is
        // compared byte for byte.
        byte[] log = new byte[3000];
        for (int i = 0; i < log.length; i++) {
            log[i] = (byte) (i * 7);
        }
        new File(work, "logs").mkdir();
        Files.write(new File(work, "logs/btreader_log-20250102.txt").toPath(), log);

        // Runs the uploader in a child JVM with this test's classpath and the work folder as its
        // directory. Its arguments give the log folder, the file prefix and a date. stderr is
        // merged into stdout so that any failure text ends up in the assertion messages.
        Process uploader = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                "com.renletro.idcardreader.log.LogUploader", "logs", "btreader_log", "2025-01-02")
                .directory(work).redirectErrorStream(true).start();
        String output;
        // All output is read before waitFor, so the child cannot block on a full pipe while the
        // test waits for it to exit.
        try (InputStream in = uploader.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(uploader.waitFor(30, TimeUnit.SECONDS));
        assertEquals(output, 0, uploader.exitValue());
        assertTrue(output, output.contains("服务端文件接收成功"));
        assertArrayEquals(log, Files.readAllBytes(new File(uploads, "btreader_log-20250102.txt").toPath()));
        // The server's log line carries the file name, the byte count of 3000 and the terminal
        // fields, which this request does not set and which print as null.
        assertTrue(serverLog(), serverLog().contains("日志接收成功 btreader_log-20250102.txt (3000 字节, SAM/null)"));
    }

    @Test
    public void echoIsRejectedByItsValidator() throws Exception {
        JsonPacket echo = new JsonPacket().putValue("SEND_TIME", System.currentTimeMillis()).putValue("TXT", "ABC");
        // A rejected 0x06 request surfaces from ToolHelper.request as ProtocolException; reaching
        // fail() means the validator let it through.
        try {
            ToolHelper.request("127.0.0.1", port, echo.setCommand((byte) 0x06));
            fail("echo accepted");
        } catch (ProtocolException expected) {
        }
        // a validator guards the command it is registered for, not 0x06
        Dispatcher.registerValidator((byte) 0x0A, new RejectAllAuthenticator());
        assertEquals(-1, Dispatcher.validate(new Packet().setCommand((byte) 0x0A)));
    }

    @Test
    public void uploadCutShortIsReportedAsFailed() throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        Connection conn = Connection.fromSocket(socket);
        try {
            // The file name contains a parent-directory segment. The final asserts check that it
            // was reduced to cut.txt inside uploads and that nothing was written beside that
            // folder. FILE_SIZE announces 100 bytes, but only 10 are sent.
            JsonPacket request = new JsonPacket().putValue("FILE_NAME", "../cut.txt").putValue("FILE_SIZE", 100)
                    .putValue("TERMINAL_TYPE", "PC");
            conn.send(request.setCommand((byte) 0x32));
            // The server first answers with 0x33 and status 0; only after that are the raw body
            // bytes written on the same stream.
            Packet ready = conn.receive();
            assertEquals(0x33, ready.getCommand());
            assertEquals(0, ready.getStatus());
            conn.getOutput().write(new byte[10]);
            conn.getOutput().flush();
            // Half-closing the socket gives the server end of stream after 10 of the 100 bytes,
            // while the input stays open to read the closing 0x34 receipt with status 1.
            socket.shutdownOutput();
            Packet receipt = conn.receive();
            assertEquals(0x34, receipt.getCommand());
            assertEquals(1, receipt.getStatus());
        } finally {
            // Closed in finally so that a failed assertion does not leave the connection open.
            conn.close(false);
        }
        assertTrue(serverLog(), serverLog().contains("日志接收失败 ../cut.txt"));
        // The partial file stays in uploads even though the upload is reported as failed.
        assertTrue(new File(uploads, "cut.txt").exists());
        assertFalse(new File(uploads.getParentFile(), "cut.txt").exists());
    }

    /**
     * The timeout stops a waiter that never returns from hanging the whole run.
     */
    @Test(timeout = 10000)
    public void serverWaitsForAnExitWord() throws Exception {
        // System.in is global, so it is replaced with a pipe for typing lines to waitForExit and
        // restored in finally.
        InputStream stdin = System.in;
        PipedOutputStream typed = new PipedOutputStream();
        System.setIn(new PipedInputStream(typed));
        try {
            // Runs on its own thread because waitForExit blocks until it reads an exit word.
            Thread waiter = new Thread(() -> ToolHelper.waitForExit("", "q", "exit", "quit"));
            waiter.start();
            typed.write("hello\n".getBytes());
            typed.flush();
            // The 300 ms join gives the waiter time to read "hello"; since it is still alive, a
            // word that is not listed does not end the wait.
            waiter.join(300);
            assertTrue(waiter.isAlive());
            // Surrounding spaces and upper case still match "quit", so the thread must end within
            // the 5 s join.
            typed.write(" QUIT \n".getBytes());
            typed.flush();
            waiter.join(5000);
            assertFalse(waiter.isAlive());
        } finally {
            System.setIn(stdin);
        }
    }
}
