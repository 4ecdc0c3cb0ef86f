/*
 * Reads bit fields most-significant bit first from a byte array, keeping a byte index and a count
 * of still-unread low bits in that byte, so successive readBits calls continue where the previous
 * one stopped.
 */
package RalriTia;

//
// Bit reader class
//
class BitReader
{
    private byte[] data;
    private int bpos;
    private int validBits;

    BitReader(byte[] data, int bpos) 
    { 
        this.data = data;
        this.bpos = bpos; 
        validBits = 8; 
    }
    
    // Read the next n bits
    int readBits(int n)
    {
        if (validBits == 0)
        {
            validBits = 8;
            ++bpos;
        }
        
        if (validBits >= n)
        {
            // Example: validBits 8, n 3, byte 0xB0 shifts right 5 and masks with 0x07, giving 5,
            // and validBits drops to 5.
            int ret = (data[bpos] >> (validBits - n)) & (0xff >> (8 - n)) ;
            validBits -= n;
            return ret;
        }
        else
        {
            int ret = (data[bpos++] & (0xff >> (8 - validBits)));
            int remain = n - validBits;

            while (remain >= 8)
            {
                ret = (ret << 8) | (data[bpos++] & 0xff);
                remain -= 8;
            }

            validBits = 8 - remain;
            if (remain > 0)
            {
                // Get the last bits
                ret = (ret << remain) | ((data[bpos] >> validBits) & (0xff >> validBits));
            }
         
            return ret;
        }
    } 
}
