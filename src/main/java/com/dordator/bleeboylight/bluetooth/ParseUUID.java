/*
 * Walks BLE advertising data as a series of length, type and data records and collects the service
 * UUIDs it finds. Types 0x02 and 0x03 carry 16-bit UUIDs, which are placed into the Bluetooth base
 * UUID. Types 0x06 and 0x07 carry 128-bit UUIDs stored little-endian. Every other record is
 * skipped by its length, and a zero length ends the walk.
 */
package com.dordator.bleeboylight.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParseUUID {
    public static List<UUID> parseUUIDs(final byte[] advertisedData) {

        int offset = 0;
        List<UUID> uuids=new ArrayList<UUID>();

        // The loop stops once fewer than three bytes remain, which is too few for another length,
        // type and data record.
        while (offset < (advertisedData.length - 2)) {
            int len =advertisedData[offset++] & 0xFF;
            // A zero length marks the zero padding that fills the rest of the advertising buffer.
            if (len==0)
                break;
            //解释广播之中的内容，广播包中是这样存储数据
            //1.长度  2.广播类型 3.数据
            int type =advertisedData[offset++];
            // The type byte is read without masking, so types above 0x7F come out negative and
            // fall to the default case.
            switch(type){
                case 0x02:          // short 16-Bit Service UUIDs
                case 0x03:          // full List of 16-Bit Service UUIDs
                    // len still counts the type byte, so each pass consumes two bytes. For
                    // example, len 5 yields two UUIDs and ends at 1.
                    while (len>1){
                        int uuid16=advertisedData[offset++] & 0xFF;
                        uuid16 += ((advertisedData[offset++] & 0xFF) << 8);
                        len-=2;
                        // Bytes 0x0D 0x18 give uuid16 0x180D, which becomes
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06:          //short 128-Bit Service UUIDs
                case 0x07:          // full List of 128-Bit Service UUIDs
                    while (len>=16){
                        try {
                            ByteBuffer byteBuffer=ByteBuffer.wrap(advertisedData,offset++,16).order(ByteOrder.LITTLE_ENDIAN);
                            // Read little-endian, the first long is the low half of the UUID.
                            long leastSignificantBL=byteBuffer.getLong();
                            long mostSignificantBL=byteBuffer.getLong();
                            uuids.add(new UUID(mostSignificantBL,leastSignificantBL));
                        }catch (IndexOutOfBoundsException e){
                            // 数据不完整时跳过该UUID
                        }finally {
                            // Together with the offset++ above, this advances exactly 16 bytes per
                            // UUID, whether or not the read succeeded.
                            offset+=15;
                            len-=16;
                        }
                    }
                    break;
                default:
                    // The type byte is already consumed, so len-1 data bytes remain to skip.
                    offset +=(len-1);
                    break;

            }
        }
        return uuids;
    }


}
