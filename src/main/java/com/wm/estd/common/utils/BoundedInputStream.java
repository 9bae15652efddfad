/*
 * Hands out at most a set number of bytes from a wrapped stream and then reports end of stream.
 * The allowance is held in left, and a negative allowance passes every call straight through.
 * Reads, skips and available are capped by left, and mark/reset save and restore left along with
 * the wrapped stream's own mark.
 */
package com.wm.estd.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numBytes from an InputStream, returns EOF
 * after that. A negative numBytes means no bound.
 * 
 ********************************************************************************/
public class BoundedInputStream extends InputStream{

	InputStream is;

	/**
	 * Bytes still allowed. Each read or skip counts it down.
	 */
	int left;

	/** The allowance at the last mark, given back by reset. */
	int markedLeft;

	public BoundedInputStream(InputStream is,int numBytes){
		this.is = is;
		this.left = numBytes;
	}

	@Override
	public int available() throws IOException{
		if(left<0) return is.available();
		return Math.min(is.available(),left);
	}

	/**
	 * does nothing
	 */
	@Override
	public void close() throws IOException{
	}

	@Override
	public void mark(int limit){
		is.mark(limit);
		markedLeft = left;
	}

	@Override
	public void reset() throws IOException{
		is.reset();
		left = markedLeft;
	}

	@Override
	public boolean markSupported(){
		return is.markSupported();
	}

	@Override
	public long skip(long n) throws IOException{
		if(left<0) return is.skip(n);
		long skipped = is.skip(Math.min(n,left));
		left -= skipped;
		return skipped;
	}

	@Override
	public int read() throws IOException{
		if(left<0) return is.read();
		if(left>0){
			left--;
			return is.read();
		}else return -1;
	}

	@Override
	public int read(byte[] b) throws IOException{
		return read(b,0,b.length);
	}

	@Override
	public int read(byte[] b,int off,int len) throws IOException{
		if(left<0){
			return is.read(b,off,len);
		}else if(left==0){
			return -1;
		}else{
			// Asks for no more than the allowance, so with left 3 and len 10 at most 3 bytes are
			// read.
			int read = is.read(b,off,Math.min(left,len));
			left -= read;
			return read;
		}
	}
}
