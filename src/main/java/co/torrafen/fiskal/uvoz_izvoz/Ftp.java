package co.torrafen.fiskal.uvoz_izvoz;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import u8.b_2;
import u8.f_2;

/**
 * One connection per instance. connect must run before upload, download or disconnect; until then
 * client is null. All paths are rooted at /remoteDir/remoteSubdir/remoteLeaf.
 */
public class Ftp {
	private b_2 client;
	private final String ftpServer, ftpUser, ftpPassword;
	private final int ftpPort;
	private String remoteDir, remoteSubdir, remoteLeaf;

	public Ftp(String ftpServer, int ftpPort, String ftpUser, String ftpPassword) {
		this.ftpServer = ftpServer;
		this.ftpPort = ftpPort;
		this.ftpUser = ftpUser;
		this.ftpPassword = ftpPassword;
	}

	// creates each level of the remote path and changes into the deepest one
	private void ensureDirectory(String subdir) throws IOException {
		client.I("/"+remoteDir);
		client.I("/"+remoteDir+"/"+remoteSubdir);
		client.I("/"+remoteDir+"/"+remoteSubdir+"/"+remoteLeaf);
		// A null or empty subdir means files go straight into the leaf folder.
		if (!TextUtils.isEmpty(subdir)) {
			client.I("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf+"/"+subdir);
			client.c0("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf+"/"+subdir);
		} else {
			client.c0("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf);
		}
		if (f_2.a(client.E())) return;
		else throw new IOException(client.F());
	}


	public boolean download(String subdir, String filename, File dest) throws Exception {
		ensureDirectory(subdir);
		client.e0();
		client.s0(2);

		FileOutputStream os=new FileOutputStream(dest);
		boolean retrieved = client.r0(filename, os);
		os.close();
		if (!retrieved) return false;
		return f_2.a(client.E());
	}
	public void connect(String remoteDir, String remoteSubdir, String remoteLeaf) throws IOException{
		client = new b_2();
		this.remoteDir = remoteDir;
		this.remoteSubdir = remoteSubdir;
		this.remoteLeaf = remoteLeaf;
		client.d(ftpServer, ftpPort);
		if (!client.o0(ftpUser, ftpPassword)) {
			client.p0();
			throw new IOException();
		}

		if (!f_2.a(client.E())) {
			client.f();
			throw new IOException();
		}
	}

	public void disconnect() throws IOException {
		if (client.m()) {
			client.p0();
			client.f();
		}
	}

	/**
	 * The source file is deleted only when delete is true; Export always passes false.
	 */
	public boolean upload(String subdir, File source,boolean delete) throws Exception {
		ensureDirectory(subdir);
			client.e0();
			client.s0(2);

			FileInputStream fis = new FileInputStream(source);

			client.t0(source.getName(), fis);
			fis.close();

			f_2.a(client.E());
			if (f_2.a(client.E())) {
				if (delete)
					source.delete();
			}
			return true;
	}

}
