/*
 * Serves a firmware file in fixed 256-byte packets for transfer. The index starts at -1, so the
 * first GetData(true) yields packet 0. Passing false re-reads the current packet, which lets a
 * caller resend it. getTotal reports the packet count, and packageLength holds the byte count of
 * the last read.
 */
package com.mellemex.cloud.common;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class  Firmware {

	private String filePath=null;

    public int packageLength = 0;

    private static int SEND_FIRMWARE_SIZE = 256;

    private int index=0;
    
    public Firmware(String filePath){
    	this.filePath = filePath;
    	this.reset();
    }

    public void reset(){
        // With -1 as the start, the first GetData(true) advances to packet 0.
        index = -1;
    }

    public long getTotal() {
    	File file = new File(this.filePath);
    	long total = file.length();
    	// Ceiling division. A 1000-byte file gives 1000/256 = 3 with remainder 232, so there are 4
    	// packets.
    	if(total % SEND_FIRMWARE_SIZE==0){
    		total = total/SEND_FIRMWARE_SIZE;
    	}
    	else{
    		total =(total/SEND_FIRMWARE_SIZE)+1;
    	}
        return total;
    }


    public byte GetData(Boolean bNewFlag,byte[] btData){
		 
        byte btFlag = 0;
         if(bNewFlag){
        	 index = index + 1;
         }
         try{
            // Each call reopens the file and skips index*256 bytes, so packets can be fetched in
            // any order. btData must hold at least 256 bytes.
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
            	dis.skipBytes(index*SEND_FIRMWARE_SIZE);
            	packageLength = dis.read(btData,0, SEND_FIRMWARE_SIZE);
	             // A return of 0 means a full packet was read. A return of 1 marks a short final
	             // packet or end of file, where packageLength is less than 256 or is -1.
	             if (packageLength == SEND_FIRMWARE_SIZE){
	                btFlag = 0;
	             }
	             else{
	                 btFlag = 1;
	             }
	            dis.close();
            }
             catch (Exception e){
            	 e.printStackTrace();
             }

        return btFlag;
    }
}
