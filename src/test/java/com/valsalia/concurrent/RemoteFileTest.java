package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.StorageTest;

/**
 * ftp:// and sftp:// database paths against servers on the loopback interface.
 */
class RemoteFileTest {
	@TempDir
	Path dir;

	/**
	 * Reads a file, lists its folder and writes a new file, which the server then holds.
	 */
	private void readListWrite(String base, Path home) throws Exception {
		Files.createDirectories(home.resolve("db"));
		Files.write(home.resolve("db/a.pdf"), "remote data".getBytes(StandardCharsets.ISO_8859_1));
		StorageConfig cfg = DbFileOpsTest.config();
		AbstractFile folder = DbFileOps.fromPath(base + "/db", cfg);
		assertTrue(folder.isDirectory());
		AbstractFile f = folder.getChild("a.pdf");
		assertTrue(f.isFile());
		assertEquals(11, f.getLength());
		assertEquals("remote data", DbFileOpsTest.read(f, cfg));
		DbFileOpsTest.write(folder.resolveChild("b", "pdf"), "written remotely", cfg);
		assertEquals("written remotely", new String(Files.readAllBytes(home.resolve("db/b.pdf")), StandardCharsets.ISO_8859_1));
		assertTrue(Arrays.asList(folder.list()).contains("a.pdf"));
	}

	/**
	 * Through a connection: the document's table from the first statement, and an INSERT that
	 * the server's file then holds.
	 */
	private void tablesThroughTheDriver(String base, Path home) throws Exception {
		Files.write(home.resolve("db/invoice.pdf"), StorageTest.pdf(2, "alpha", "beta", "gamma"));
		assertEquals(List.of("3", "1"), StorageTest.query(base + "/db", new Properties(), "SELECT COUNT(*) FROM invoice.pdf",
				"INSERT INTO invoice.pdf (TextLine) VALUES ('x')"));
		assertTrue(new String(Files.readAllBytes(home.resolve("db/invoice.pdf")), StandardCharsets.ISO_8859_1).contains("(x) Tj"));
	}

	@Test
	void ftpReadListWrite() throws Exception {
		Path home = dir.resolve("ftp");
		Files.createDirectories(home);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		Listener listener = listenerFactory.createListener();
		factory.addListener("default", listener);
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pw");
		user.setHomeDirectory(home.toString());
		user.setAuthorities(List.of(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			readListWrite("ftp://user:pw@127.0.0.1:" + listener.getPort(), home);
			tablesThroughTheDriver("ftp://user:pw@127.0.0.1:" + listener.getPort(), home);
		} finally {
			server.stop();
		}
	}

	@Test
	void sftpReadListWrite() throws Exception {
		Path home = dir.resolve("sftp");
		Files.createDirectories(home);
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey"));
		server.setKeyPairProvider(keys);
		server.setPasswordAuthenticator((u, p, s) -> "user".equals(u) && "pw".equals(p));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(home));
		server.start();
		String userHome = System.getProperty("user.home");
		try {
			// SftpConnection checks the host key against known_hosts under user.home.
			KeyPair key = keys.loadKeys(null).iterator().next();
			Path ssh = Files.createDirectories(dir.resolve("home/.ssh"));
			Files.write(ssh.resolve("known_hosts"), ("[127.0.0.1]:" + server.getPort() + " "
					+ PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes(StandardCharsets.ISO_8859_1));
			System.setProperty("user.home", dir.resolve("home").toString());
			readListWrite("sftp://user:pw@127.0.0.1:" + server.getPort(), home);
			tablesThroughTheDriver("sftp://user:pw@127.0.0.1:" + server.getPort(), home);
		} finally {
			System.setProperty("user.home", userHome);
			server.stop();
		}
	}
}
