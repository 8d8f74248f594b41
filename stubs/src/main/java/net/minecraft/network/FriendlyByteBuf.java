// Stand-in for Minecraft's FriendlyByteBuf (not the real game): a netty ByteBuf delegating to the one it wraps, plus Minecraft's var-int, string and array forms.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a netty ByteBuf, adds length-prefixed var-int, UTF-8 string and array forms on top of it,
 * and passes each other ByteBuf call to the wrapped buffer.
 */
public class FriendlyByteBuf extends ByteBuf {
	private final ByteBuf s;

	public FriendlyByteBuf(ByteBuf source) {
		this.s = source;
	}

	public static int readVarInt(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new RuntimeException("VarInt too big");
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	public static ByteBuf writeVarInt(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return buf.writeByte(value);
	}

	/**
	 * No length limit is checked here, while Minecraft's reader refuses a negative length or one
	 * past its 32767-character limit with a DecoderException; a negative length here throws
	 * NegativeArraySizeException instead.
	 */
	public static String readUtf(ByteBuf buf) {
		byte[] bytes = new byte[readVarInt(buf)];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Any length is written here, while Minecraft refuses a string over 32767 characters with an
	 * EncoderException.
	 */
	public static ByteBuf writeUtf(ByteBuf buf, String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		return writeVarInt(buf, bytes.length).writeBytes(bytes);
	}

	public int readVarInt() {
		return readVarInt(s);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		writeVarInt(s, value);
		return this;
	}

	public String readUtf() {
		return readUtf(s);
	}

	public FriendlyByteBuf writeUtf(String value) {
		writeUtf(s, value);
		return this;
	}

	/**
	 * Minecraft refuses a length larger than the readable bytes with a DecoderException; here the
	 * array is allocated at the declared size first and readBytes then fails with
	 * IndexOutOfBoundsException.
	 */
	public byte[] readByteArray() {
		byte[] bytes = new byte[readVarInt()];
		s.readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf writeByteArray(byte[] array) {
		writeVarInt(array.length);
		s.writeBytes(array);
		return this;
	}

	/**
	 * The count is not bounded by the readable bytes as in Minecraft, so a bad count allocates the
	 * array before reading runs out.
	 */
	public int[] readVarIntArray() {
		int[] array = new int[readVarInt()];
		for (int i = 0; i < array.length; i++) array[i] = readVarInt();
		return array;
	}

	public FriendlyByteBuf writeVarIntArray(int[] array) {
		writeVarInt(array.length);
		for (int value : array) writeVarInt(value);
		return this;
	}

	/**
	 * Minecraft bounds the count by the readable bytes divided by eight; here any count is
	 * allocated before the reads fail.
	 */
	public long[] readLongArray() {
		long[] array = new long[readVarInt()];
		for (int i = 0; i < array.length; i++) array[i] = s.readLong();
		return array;
	}

	public FriendlyByteBuf writeLongArray(long[] array) {
		writeVarInt(array.length);
		for (long value : array) s.writeLong(value);
		return this;
	}

	// Everything below hands the call to the wrapped buffer.
	public ByteBufAllocator alloc(){return s.alloc();}
	public byte[] array(){return s.array();}
	public int arrayOffset(){return s.arrayOffset();}
	public ByteBuf asReadOnly(){return s.asReadOnly();}
	public int bytesBefore(byte a){return s.bytesBefore(a);}
	public int bytesBefore(int a,byte b){return s.bytesBefore(a,b);}
	public int bytesBefore(int a,int b,byte c){return s.bytesBefore(a,b,c);}
	public int capacity(){return s.capacity();}
	public ByteBuf capacity(int a){s.capacity(a);return this;}
	public ByteBuf clear(){s.clear();return this;}
	public int compareTo(ByteBuf a){return s.compareTo(a);}
	public ByteBuf copy(){return s.copy();}
	public ByteBuf copy(int a,int b){return s.copy(a,b);}
	public ByteBuf discardReadBytes(){s.discardReadBytes();return this;}
	public ByteBuf discardSomeReadBytes(){s.discardSomeReadBytes();return this;}
	public ByteBuf duplicate(){return s.duplicate();}
	public ByteBuf ensureWritable(int a){s.ensureWritable(a);return this;}
	public int ensureWritable(int a,boolean b){return s.ensureWritable(a,b);}
	public boolean equals(Object a){return s.equals(a);}
	public int forEachByte(ByteProcessor a){return s.forEachByte(a);}
	public int forEachByte(int a,int b,ByteProcessor c){return s.forEachByte(a,b,c);}
	public int forEachByteDesc(ByteProcessor a){return s.forEachByteDesc(a);}
	public int forEachByteDesc(int a,int b,ByteProcessor c){return s.forEachByteDesc(a,b,c);}
	public boolean getBoolean(int a){return s.getBoolean(a);}
	public byte getByte(int a){return s.getByte(a);}
	public ByteBuf getBytes(int a,ByteBuf b){s.getBytes(a,b);return this;}
	public ByteBuf getBytes(int a,ByteBuf b,int c){s.getBytes(a,b,c);return this;}
	public ByteBuf getBytes(int a,ByteBuf b,int c,int d){s.getBytes(a,b,c,d);return this;}
	public ByteBuf getBytes(int a,ByteBuffer b){s.getBytes(a,b);return this;}
	public int getBytes(int a,FileChannel b,long c,int d) throws IOException{return s.getBytes(a,b,c,d);}
	public int getBytes(int a,GatheringByteChannel b,int c) throws IOException{return s.getBytes(a,b,c);}
	public ByteBuf getBytes(int a,OutputStream b,int c) throws IOException{s.getBytes(a,b,c);return this;}
	public ByteBuf getBytes(int a,byte[] b){s.getBytes(a,b);return this;}
	public ByteBuf getBytes(int a,byte[] b,int c,int d){s.getBytes(a,b,c,d);return this;}
	public char getChar(int a){return s.getChar(a);}
	public CharSequence getCharSequence(int a,int b,Charset c){return s.getCharSequence(a,b,c);}
	public double getDouble(int a){return s.getDouble(a);}
	public float getFloat(int a){return s.getFloat(a);}
	public int getInt(int a){return s.getInt(a);}
	public int getIntLE(int a){return s.getIntLE(a);}
	public long getLong(int a){return s.getLong(a);}
	public long getLongLE(int a){return s.getLongLE(a);}
	public int getMedium(int a){return s.getMedium(a);}
	public int getMediumLE(int a){return s.getMediumLE(a);}
	public short getShort(int a){return s.getShort(a);}
	public short getShortLE(int a){return s.getShortLE(a);}
	public short getUnsignedByte(int a){return s.getUnsignedByte(a);}
	public long getUnsignedInt(int a){return s.getUnsignedInt(a);}
	public long getUnsignedIntLE(int a){return s.getUnsignedIntLE(a);}
	public int getUnsignedMedium(int a){return s.getUnsignedMedium(a);}
	public int getUnsignedMediumLE(int a){return s.getUnsignedMediumLE(a);}
	public int getUnsignedShort(int a){return s.getUnsignedShort(a);}
	public int getUnsignedShortLE(int a){return s.getUnsignedShortLE(a);}
	public boolean hasArray(){return s.hasArray();}
	public boolean hasMemoryAddress(){return s.hasMemoryAddress();}
	public int hashCode(){return s.hashCode();}
	public int indexOf(int a,int b,byte c){return s.indexOf(a,b,c);}
	public ByteBuffer internalNioBuffer(int a,int b){return s.internalNioBuffer(a,b);}
	public boolean isDirect(){return s.isDirect();}
	public boolean isReadOnly(){return s.isReadOnly();}
	public boolean isReadable(){return s.isReadable();}
	public boolean isReadable(int a){return s.isReadable(a);}
	public boolean isWritable(){return s.isWritable();}
	public boolean isWritable(int a){return s.isWritable(a);}
	public ByteBuf markReaderIndex(){s.markReaderIndex();return this;}
	public ByteBuf markWriterIndex(){s.markWriterIndex();return this;}
	public int maxCapacity(){return s.maxCapacity();}
	public int maxWritableBytes(){return s.maxWritableBytes();}
	public long memoryAddress(){return s.memoryAddress();}
	public ByteBuffer nioBuffer(){return s.nioBuffer();}
	public ByteBuffer nioBuffer(int a,int b){return s.nioBuffer(a,b);}
	public int nioBufferCount(){return s.nioBufferCount();}
	public ByteBuffer[] nioBuffers(){return s.nioBuffers();}
	public ByteBuffer[] nioBuffers(int a,int b){return s.nioBuffers(a,b);}
	public ByteOrder order(){return s.order();}
	public ByteBuf order(ByteOrder a){return s.order(a);}
	public boolean readBoolean(){return s.readBoolean();}
	public byte readByte(){return s.readByte();}
	public ByteBuf readBytes(ByteBuf a){s.readBytes(a);return this;}
	public ByteBuf readBytes(ByteBuf a,int b){s.readBytes(a,b);return this;}
	public ByteBuf readBytes(ByteBuf a,int b,int c){s.readBytes(a,b,c);return this;}
	public ByteBuf readBytes(ByteBuffer a){s.readBytes(a);return this;}
	public int readBytes(FileChannel a,long b,int c) throws IOException{return s.readBytes(a,b,c);}
	public int readBytes(GatheringByteChannel a,int b) throws IOException{return s.readBytes(a,b);}
	public ByteBuf readBytes(OutputStream a,int b) throws IOException{s.readBytes(a,b);return this;}
	public ByteBuf readBytes(byte[] a){s.readBytes(a);return this;}
	public ByteBuf readBytes(byte[] a,int b,int c){s.readBytes(a,b,c);return this;}
	public ByteBuf readBytes(int a){return s.readBytes(a);}
	public char readChar(){return s.readChar();}
	public CharSequence readCharSequence(int a,Charset b){return s.readCharSequence(a,b);}
	public double readDouble(){return s.readDouble();}
	public float readFloat(){return s.readFloat();}
	public int readInt(){return s.readInt();}
	public int readIntLE(){return s.readIntLE();}
	public long readLong(){return s.readLong();}
	public long readLongLE(){return s.readLongLE();}
	public int readMedium(){return s.readMedium();}
	public int readMediumLE(){return s.readMediumLE();}
	public ByteBuf readRetainedSlice(int a){return s.readRetainedSlice(a);}
	public short readShort(){return s.readShort();}
	public short readShortLE(){return s.readShortLE();}
	public ByteBuf readSlice(int a){return s.readSlice(a);}
	public short readUnsignedByte(){return s.readUnsignedByte();}
	public long readUnsignedInt(){return s.readUnsignedInt();}
	public long readUnsignedIntLE(){return s.readUnsignedIntLE();}
	public int readUnsignedMedium(){return s.readUnsignedMedium();}
	public int readUnsignedMediumLE(){return s.readUnsignedMediumLE();}
	public int readUnsignedShort(){return s.readUnsignedShort();}
	public int readUnsignedShortLE(){return s.readUnsignedShortLE();}
	public int readableBytes(){return s.readableBytes();}
	public int readerIndex(){return s.readerIndex();}
	public ByteBuf readerIndex(int a){s.readerIndex(a);return this;}
	public int refCnt(){return s.refCnt();}
	public boolean release(){return s.release();}
	public boolean release(int a){return s.release(a);}
	public ByteBuf resetReaderIndex(){s.resetReaderIndex();return this;}
	public ByteBuf resetWriterIndex(){s.resetWriterIndex();return this;}
	public ByteBuf retain(){s.retain();return this;}
	public ByteBuf retain(int a){s.retain(a);return this;}
	public ByteBuf retainedDuplicate(){return s.retainedDuplicate();}
	public ByteBuf retainedSlice(){return s.retainedSlice();}
	public ByteBuf retainedSlice(int a,int b){return s.retainedSlice(a,b);}
	public ByteBuf setBoolean(int a,boolean b){s.setBoolean(a,b);return this;}
	public ByteBuf setByte(int a,int b){s.setByte(a,b);return this;}
	public ByteBuf setBytes(int a,ByteBuf b){s.setBytes(a,b);return this;}
	public ByteBuf setBytes(int a,ByteBuf b,int c){s.setBytes(a,b,c);return this;}
	public ByteBuf setBytes(int a,ByteBuf b,int c,int d){s.setBytes(a,b,c,d);return this;}
	public ByteBuf setBytes(int a,ByteBuffer b){s.setBytes(a,b);return this;}
	public int setBytes(int a,FileChannel b,long c,int d) throws IOException{return s.setBytes(a,b,c,d);}
	public int setBytes(int a,InputStream b,int c) throws IOException{return s.setBytes(a,b,c);}
	public int setBytes(int a,ScatteringByteChannel b,int c) throws IOException{return s.setBytes(a,b,c);}
	public ByteBuf setBytes(int a,byte[] b){s.setBytes(a,b);return this;}
	public ByteBuf setBytes(int a,byte[] b,int c,int d){s.setBytes(a,b,c,d);return this;}
	public ByteBuf setChar(int a,int b){s.setChar(a,b);return this;}
	public int setCharSequence(int a,CharSequence b,Charset c){return s.setCharSequence(a,b,c);}
	public ByteBuf setDouble(int a,double b){s.setDouble(a,b);return this;}
	public ByteBuf setFloat(int a,float b){s.setFloat(a,b);return this;}
	public ByteBuf setIndex(int a,int b){s.setIndex(a,b);return this;}
	public ByteBuf setInt(int a,int b){s.setInt(a,b);return this;}
	public ByteBuf setIntLE(int a,int b){s.setIntLE(a,b);return this;}
	public ByteBuf setLong(int a,long b){s.setLong(a,b);return this;}
	public ByteBuf setLongLE(int a,long b){s.setLongLE(a,b);return this;}
	public ByteBuf setMedium(int a,int b){s.setMedium(a,b);return this;}
	public ByteBuf setMediumLE(int a,int b){s.setMediumLE(a,b);return this;}
	public ByteBuf setShort(int a,int b){s.setShort(a,b);return this;}
	public ByteBuf setShortLE(int a,int b){s.setShortLE(a,b);return this;}
	public ByteBuf setZero(int a,int b){s.setZero(a,b);return this;}
	public ByteBuf skipBytes(int a){s.skipBytes(a);return this;}
	public ByteBuf slice(){return s.slice();}
	public ByteBuf slice(int a,int b){return s.slice(a,b);}
	public String toString(){return s.toString();}
	public String toString(Charset a){return s.toString(a);}
	public String toString(int a,int b,Charset c){return s.toString(a,b,c);}
	public ByteBuf touch(){s.touch();return this;}
	public ByteBuf touch(Object a){s.touch(a);return this;}
	public ByteBuf unwrap(){return s.unwrap();}
	public int writableBytes(){return s.writableBytes();}
	public ByteBuf writeBoolean(boolean a){s.writeBoolean(a);return this;}
	public ByteBuf writeByte(int a){s.writeByte(a);return this;}
	public ByteBuf writeBytes(ByteBuf a){s.writeBytes(a);return this;}
	public ByteBuf writeBytes(ByteBuf a,int b){s.writeBytes(a,b);return this;}
	public ByteBuf writeBytes(ByteBuf a,int b,int c){s.writeBytes(a,b,c);return this;}
	public ByteBuf writeBytes(ByteBuffer a){s.writeBytes(a);return this;}
	public int writeBytes(FileChannel a,long b,int c) throws IOException{return s.writeBytes(a,b,c);}
	public int writeBytes(InputStream a,int b) throws IOException{return s.writeBytes(a,b);}
	public int writeBytes(ScatteringByteChannel a,int b) throws IOException{return s.writeBytes(a,b);}
	public ByteBuf writeBytes(byte[] a){s.writeBytes(a);return this;}
	public ByteBuf writeBytes(byte[] a,int b,int c){s.writeBytes(a,b,c);return this;}
	public ByteBuf writeChar(int a){s.writeChar(a);return this;}
	public int writeCharSequence(CharSequence a,Charset b){return s.writeCharSequence(a,b);}
	public ByteBuf writeDouble(double a){s.writeDouble(a);return this;}
	public ByteBuf writeFloat(float a){s.writeFloat(a);return this;}
	public ByteBuf writeInt(int a){s.writeInt(a);return this;}
	public ByteBuf writeIntLE(int a){s.writeIntLE(a);return this;}
	public ByteBuf writeLong(long a){s.writeLong(a);return this;}
	public ByteBuf writeLongLE(long a){s.writeLongLE(a);return this;}
	public ByteBuf writeMedium(int a){s.writeMedium(a);return this;}
	public ByteBuf writeMediumLE(int a){s.writeMediumLE(a);return this;}
	public ByteBuf writeShort(int a){s.writeShort(a);return this;}
	public ByteBuf writeShortLE(int a){s.writeShortLE(a);return this;}
	public ByteBuf writeZero(int a){s.writeZero(a);return this;}
	public int writerIndex(){return s.writerIndex();}
	public ByteBuf writerIndex(int a){s.writerIndex(a);return this;}
}
