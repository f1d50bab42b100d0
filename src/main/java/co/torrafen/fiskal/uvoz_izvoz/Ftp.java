/*
 * Wraps an Apache Commons Net FTPClient for single-file transfers into a three-level remote
 * directory. connect must be called first, because it creates the client and stores the directory
 * names used by ensureDirectory. upload and download each create and enter the target directory,
 * then transfer in passive, binary mode. disconnect logs out and closes the connection only if it
 * is still open.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp {
	private FTPClient client;
	private final String ftpServer, ftpUser, ftpPassword;
	private final int ftpPort;
	/**
	 * These are set by connect and form the path /remoteDir/remoteSubdir/remoteLeaf.
	 */
	private String remoteDir, remoteSubdir, remoteLeaf;

	public Ftp(String ftpServer, int ftpPort, String ftpUser, String ftpPassword) {
		this.ftpServer = ftpServer;
		this.ftpPort = ftpPort;
		this.ftpUser = ftpUser;
		this.ftpPassword = ftpPassword;
	}

	// creates each level of the remote path and changes into the deepest one
	private void ensureDirectory(String subdir) throws IOException {
		// The makeDirectory results are ignored, so existing directories do not stop the chain.
		// The check below reads only the reply to the last command, changeWorkingDirectory.
		client.makeDirectory("/"+remoteDir);
		client.makeDirectory("/"+remoteDir+"/"+remoteSubdir);
		client.makeDirectory("/"+remoteDir+"/"+remoteSubdir+"/"+remoteLeaf);
		if (!TextUtils.isEmpty(subdir)) {
			client.makeDirectory("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf+"/"+subdir);
			client.changeWorkingDirectory("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf+"/"+subdir);
		} else {
			client.changeWorkingDirectory("/"+remoteDir +"/"+remoteSubdir+"/"+remoteLeaf);
		}
		if (FTPReply.isPositiveCompletion(client.getReplyCode())) return;
		else throw new IOException(client.getReplyString());
	}


	/**
	 * dest is opened for writing before the transfer, so a failed retrieval can leave an empty or
	 * partial file. It returns false when retrieveFile fails, otherwise whether the final reply is
	 * positive.
	 */
	public boolean download(String subdir, String filename, File dest) throws Exception {
		ensureDirectory(subdir);
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);

		FileOutputStream os=new FileOutputStream(dest);
		boolean retrieved = client.retrieveFile(filename, os);
		os.close();
		if (!retrieved) return false;
		return FTPReply.isPositiveCompletion(client.getReplyCode());
	}
	/**
	 * Each call creates a fresh client. A rejected login logs out and throws an IOException with
	 * no message.
	 */
	public void connect(String remoteDir, String remoteSubdir, String remoteLeaf) throws IOException{
		client = new FTPClient();
		this.remoteDir = remoteDir;
		this.remoteSubdir = remoteSubdir;
		this.remoteLeaf = remoteLeaf;
		client.connect(ftpServer, ftpPort);
		if (!client.login(ftpUser, ftpPassword)) {
			client.logout();
			throw new IOException();
		}

		// After a successful login, the last reply code is checked once more before the connection
		// counts as usable.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException();
		}
	}

	public void disconnect() throws IOException {
		if (client.isConnected()) {
			client.logout();
			client.disconnect();
		}
	}

	/**
	 * The file is stored under its own name in the working directory. A positive reply returns
	 * true and deletes the local file only when delete is set. Any other reply throws an
	 * IOException carrying the server's reply text.
	 */
	public boolean upload(String subdir, File source,boolean delete) throws Exception {
		ensureDirectory(subdir);
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);

			FileInputStream fis = new FileInputStream(source);

			client.storeFile(source.getName(), fis);
			fis.close();

			if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
				if (delete)
					source.delete();
			}
			else throw new IOException(client.getReplyString());
			return true;
	}

}
