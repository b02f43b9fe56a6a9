/*
 * Plain mutable holder for one TCP response: its raw bytes, split header and payload, and decoded
 * fields.
 */
package de.drarador.sync;

public class TcpResponse {
    public static final int HEADER_SIZE = 18; // header size for TCP response
    public byte[] total;
    public byte[] header;
    public byte[] payload;
    public int sizeWithoutSomeFields;
    public int id;
    public int srcId;
    public byte type;
    public short crc;
}
