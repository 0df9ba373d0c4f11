/*
 * Stand-in for the agent library's TCP protocol (com.lorsalix.oaa2.com.LibComTcpProtocol), which
 * cannot be had. A message is the ICL text of one term, sent as its UTF-8 length and bytes; the
 * stand-in facilitator (com.lorsalix.oaa2.facilitator.Facilitator) speaks the same.
 */
package com.lorsalix.oaa2.com;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.lorsalix.oaa2.icl.IclTerm;
import com.lorsalix.oaa2.icl.IclUtils;

public class LibComTcpProtocol {

	public LibComTcpProtocol() {
	}

	public static void write(DataOutputStream out, IclTerm term) throws IOException {
		byte[] b = term.toString().getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}

	public static IclTerm read(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return IclUtils.fromString(false, new String(b, StandardCharsets.UTF_8));
	}
}
