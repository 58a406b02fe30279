/*
 * Decodes a stream of variable-length bit codes into a ByteBuffer, reporting progress through a
 * shared ProgressDialog and honouring a cancel flag. UnZipper drives the sequence: build bit masks
 * and fresh table entries, parse the text header for the code and bit counts, read the bit-packed
 * code table, then walk the payload bit by bit. All decoder state lives in static fields, so
 * InitUnZipper must set the dialog before UnZipper runs, and concurrent decodes would share that
 * state.
 */
package com.mivinex.android.coupon;

import android.app.ProgressDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GCoreCompress {
	
	 public static ProgressDialog mUnzipperProgress;
	 /**
	  * Must run before UnZipper, because DecryptBitString calls setProgress on this dialog; it
	  * also clears any earlier cancel.
	  */
	 public static void InitUnZipper(ProgressDialog progress){
		 mUnzipperProgress = progress;
		 mUnzipperProgress.setProgress(0);
		 unzipperCanceled = false;
	 }
	 
	 /**
	  * Sets the flag DecryptBitString checks after each decoded byte, so a running decode returns
	  * 0 at its next symbol.
	  */
	 public static void UnZipperCancel(){
		 mUnzipperProgress.setProgress(0);
		 unzipperCanceled = true;
	 }
	 private static boolean unzipperCanceled;
	 
	 public static boolean CheckCanceled(){return unzipperCanceled;}
		
		public static final int MAX_BIT_MASK_NUMBER      =8;
		public static final int MAX_CODE_NUMBER          =256;
		public static final int MAX_CODE_LENGTH          =32;
		public static final int MAX_STRING_LENGTH        =255*1024;

		/**
		 * Bit-reader state: savebyte holds the current input byte and packoffset the index, 7 down
		 * to 0, of the next bit to take from it.
		 */
		static byte   packbuffer;
		static int    packoffset;
		static byte   savebyte;
		/**
		 * ByteUnPack writes its value here; callers read it right after each call.
		 */
		static byte   unpackresult;

		static char[]  bitmask_OR  =new char[MAX_BIT_MASK_NUMBER];
		static char[]  bitmask_AND =new char[MAX_BIT_MASK_NUMBER];
		static int       cnt_of_codes      = 0;   //total number of codes
		static int       cnt_of_encoded_bits = 0; // number of encoded bits 
		
		 /**
		  * Decode-table entry: the output byte and its code, stored with a leading 1 bit so that
		  * codes of different lengths stay distinct, e.g. bits 01 become 0b101 = 5. The decoder
		  * never sets frequency or lengthOfCode.
		  */
		 public static final class CODE {
			 byte ascii;
			 int  frequency;
			 int  lengthOfCode;
			 int  code;
		 }
		 
		 static CODE[] code_table    =new CODE[MAX_CODE_NUMBER];
		 
		 void InitPackRegister() {
			 packbuffer = 0;
			packoffset = 7;
		 }

		 /**
		  * Loads the first table byte and starts at its most significant bit.
		  */
		 static void InitUnPackRegister(FileInputStream fis) throws IOException {
			 packoffset=7;
			 savebyte=(byte)fis.read();
		 }
		 
		 // header is "<code count>/<encoded bit count> "
		 static void GetTableSizeAndCodeBits(FileInputStream fis) throws IOException 
		 {
			int c=0,i=0,j=0;
			char[] st=new char[10];
				 			      
			 // Reads up to and including the '/' (0x2f) or end of stream, then drops that last
			 // slot, so "12/" parses as 12.
			 do {
				 c=fis.read();
				 st[i++]=(char)c;		
			 }
			 while (!((c==-1)||(c==0x2f))); 
			 st[i-1]=0;
			 cnt_of_codes=Integer.parseInt(new String(st,0,i-1));
                                                                                                        
			    // c still holds the '/', so the loop runs and reads up to a space (0x20); the
			    // header "12/345 " gives 12 codes and 345 payload bits.
			    while(!((c==-1)||(c==0x20))) { 
					c=fis.read();
					st[j++]=(char)c;
					
				}
				                                           
				st[j-1]=0;  
			    cnt_of_encoded_bits=Integer.parseInt(new String(st,0,j-1));

		 }
		 
		 /**
		  * Reads len bits, most significant first, into unpackresult, fetching a new savebyte from
		  * the stream when the current one runs out. It returns 1 when the last bit ended a byte
		  * (packoffset back at 7), else 0. Example: len 3 with savebyte 0b101xxxxx gives 5 and
		  * leaves packoffset at 4.
		  */
		 static int ByteUnPack(FileInputStream fis,int len) throws IOException {
		  int i,retvalue=0;
		  byte    result=0;
		  for(i=len-1;i>=0;i--)
		  {
		   result|=((savebyte>>(packoffset--))&0x01)<<i;
		   if (packoffset<0)
		   {
		    savebyte=(byte)fis.read();
		    packoffset=7;
		   }
		  }
		  unpackresult=result;
		  if (packoffset==7)                           
		    return 1;                                 
		  return retvalue;                          // still valid
		 }
		 
		 /**
		  * Table layout: a 3-bit width w, then for each code an 8-bit byte value, a (w+1)-bit code
		  * length k and k code bits. In both outcomes of the final test, the byte after the
		  * table's last byte is consumed into savebyte, and DecryptBitString reads the payload
		  * from fis after it.
		  */
		 static void GetCodeTable(FileInputStream fis) throws IOException
		 { 
		  int code_length;
		  int i,j,k;
		  int retvalue=0,currentCode=1;
		  InitUnPackRegister(fis);
		  ByteUnPack(fis,3);
		  code_length=unpackresult; 
		  for( i=0;i<cnt_of_codes;i++) { 
		   ByteUnPack(fis,8);
		   code_table[i].ascii=unpackresult; 
		   ByteUnPack(fis,code_length+1);
		   k=unpackresult; 
		   // Each bit is appended under the leading 1, e.g. k=3 with bits 0,1,1 goes 1→2→5→11
		   // (0b1011).
		   for( j=0;j<k;j++)
		   {
		    retvalue=ByteUnPack(fis,1);
		    currentCode=(currentCode<<1)+unpackresult;
		   }
		   code_table[i].code=currentCode;
		   currentCode=1;
		  }
		  if (retvalue == 0) {
		   ByteUnPack(fis,8);
		  }
		 }
		 
		 /**
		  * Linear search; -1 means the bits gathered so far are not yet a complete code.
		  */
		 static int SearchCode(int code) { 
		  int i;
		  for( i=0;i<cnt_of_codes;i++)
		   if (code==code_table[i].code)
		    return i;
		  return -1;
		 }
		 
		 /**
		  * Reads one payload byte every 8 bits and shifts its bits, highest first, into nextCode,
		  * which starts at the sentinel 1. Each match emits the table byte and restarts nextCode.
		  * Output is batched through lBuffer into bb. It returns the decoded byte count, or 0 on
		  * cancel.
		  */
		 static int DecryptBitString(FileInputStream fis,ByteBuffer bb) throws IOException 
		 {
			int i,nextCode,idx,lengthOfDecryptedString=0;
			byte nextBit=0;		
			int cnt=0;
			byte lBuffer[] = new byte[1024];
		      
			nextCode=1;
		    for( i=0;i<cnt_of_encoded_bits;i++)
			 {
		    	if(i%0x8==0)
			   { 
		    		nextBit = (byte)fis.read();
			   }

		    	// bitmask_OR[0] is 0x80, so this tests the top bit; the left shift below moves the
		    	// next bit into that position.
		    	if ((bitmask_OR[0]&nextBit)!=0)                           // Big endian
		    	 nextCode=(nextCode<<1)+1;
		    	else
		    	 nextCode=nextCode<<1;
		    	 nextBit=(byte) (nextBit<<1);

		    	if ((idx=SearchCode(nextCode))!=-1) 
		    	{
		  		 	lBuffer[cnt] = code_table[idx].ascii;
               	   	// Progress updates only per full 1024-byte chunk, e.g. after bit 500 of 1000
               	   	// it shows 50.
               	   	if(++cnt == 1024){
               	   	cnt = 0;
               	   	bb.put(lBuffer);
               	   	mUnzipperProgress.setProgress((i*100)/cnt_of_encoded_bits);
               	   	}
                  	lengthOfDecryptedString++;
               	  	nextCode=1;
                  	// On cancel, bytes still in lBuffer are not written, so bb holds only chunks
                  	// already put.
                  	if(unzipperCanceled)return 0;
                  
		    	}
			}
		    

			// Flushes the final partial chunk.
			if(cnt!=0)bb.put(lBuffer,0,cnt);
			return lengthOfDecryptedString;                    

		 }
		 
		 /**
		  * The order matters: GetCodeTable writes into code_table entries, so they must exist
		  * first, and each read step consumes exactly the bytes the next expects. bitmask_OR[i] is
		  * 0x80>>i, and bitmask_AND[i] is its complement within a byte.
		  */
		 public static int UnZipper(FileInputStream fis,ByteBuffer bb) throws IOException 
		 {
			    for(int i=0;i<MAX_BIT_MASK_NUMBER;i++) {
				  bitmask_OR[i]=(char)(1<<(MAX_BIT_MASK_NUMBER-1-i));
				  bitmask_AND[i]=(char)(bitmask_OR[i]^0xff);
			    }
			   
			    for(int j=0;j<MAX_CODE_NUMBER;j++) {
				   code_table[j] = new CODE();
			    }
			   
			    GetTableSizeAndCodeBits(fis); 
			   
			    GetCodeTable(fis); 

			    return DecryptBitString(fis,bb);
		}
}
