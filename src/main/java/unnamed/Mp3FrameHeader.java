/*
 * Decodes one 32-bit MPEG audio frame header into version, layer name, sample rate, bitrate, frame
 * size, samples per frame and channel count, using lookups in Mp3HeaderTables. Every rejection
 * returns false before any field is assigned, so a failed parse leaves the earlier values in
 * place. The copy constructor duplicates all seven fields.
 */
package unnamed;

public class Mp3FrameHeader {
   public int version;
   public String layerName;
   public int frameSize;
   public int bitrate;
   public int channels;
   public int sampleRate;
   public int samplesPerFrame;

   public Mp3FrameHeader() {
   }

   public Mp3FrameHeader(Mp3FrameHeader other) {
      this.version = other.version;
      this.layerName = other.layerName;
      this.frameSize = other.frameSize;
      this.bitrate = other.bitrate;
      this.channels = other.channels;
      this.sampleRate = other.sampleRate;
      this.samplesPerFrame = other.samplesPerFrame;
   }

   // Fills the fields from a 32-bit frame header; returns false if the header is not usable.
   public final boolean parseHeader(int header) {
      if (Mp3HeaderTables.isCandidateHeader(header)) {
         // Bits 19-20 give versionCode and bits 17-18 give layerCode; a versionCode of 1 or a
         // layerCode of 0 rejects the header.
         int versionCode = header >>> 19 & 3;
         int layerCode;
         if (versionCode != 1 && (layerCode = header >>> 17 & 3) != 0) {
            // Bits 12-15 index the bitrate tables. The values 0 and 15 are rejected, and the index
            // is lowered by one, so index 1 reads slot 0.
            int tableIndex = header >>> 12 & 15;
            if (tableIndex != 0 && tableIndex != 15) {
               // Bits 10-11 pick the base sample rate, and the value 3 is rejected.
               int rateIndex = header >>> 10 & 3;
               if (rateIndex == 3) {
                  return false;
               } else {
                  tableIndex--;
                  this.version = versionCode;
                  this.layerName = Mp3HeaderTables.layerNames()[3 - layerCode];
                  int rate = Mp3HeaderTables.baseRates()[rateIndex];
                  this.sampleRate = rate;
                  // versionCode 2 halves the base rate and versionCode 0 quarters it; for example,
                  // 48000 becomes 24000 or 12000.
                  if (versionCode == 2) {
                     rate /= 2;
                     this.sampleRate = rate;
                  } else if (versionCode == 0) {
                     rate /= 4;
                     this.sampleRate = rate;
                  }

                  int padding = header >>> 9 & 1;
                  this.samplesPerFrame = Mp3HeaderTables.samplesPerFrame(versionCode, layerCode);
                  // For layerCode 3, integer division truncates bitrate*12/rate before the padding
                  // is added, and the sum is then multiplied by 4.
                  if (layerCode == 3) {
                     int value;
                     if (versionCode == 3) {
                        value = Mp3HeaderTables.layer1Version1Table()[tableIndex];
                     } else {
                        value = Mp3HeaderTables.layer1Version2Table()[tableIndex];
                     }

                     this.bitrate = value;
                     this.frameSize = (value * 12 / rate + padding) * 4;
                  } else {
                     if (versionCode == 3) {
                        int value;
                        if (layerCode == 2) {
                           value = Mp3HeaderTables.layer2Version1Table()[tableIndex];
                        } else {
                           value = Mp3HeaderTables.layer3Version1Table()[tableIndex];
                        }

                        this.bitrate = value;
                        this.frameSize = value * 144 / rate + padding;
                     } else {
                        // Versions other than 3 share one table and use a factor of 72 for
                        // layerCode 1 and 144 for layerCode 2.
                        this.bitrate = Mp3HeaderTables.layer23Version2Table()[tableIndex];
                        this.frameSize = (layerCode == 1 ? 72 : 144) * this.bitrate / rate + padding;
                     }
                  }

                  // Channel-mode bits 6-7 equal to 3 give one channel; any other mode counts as
                  // two.
                  this.channels = (header >> 6 & 3) == 3 ? 1 : 2;
                  return true;
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}
