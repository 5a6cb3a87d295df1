/*
 * Holds the two bytes of an error estimate: the first packs the S and Z flags with the Scale bits,
 * and the second holds the multiplier. errorEstimate sets both after construction; nothing here
 * encodes or decodes them.
 */
package alvalio;

//    ----------- ErrorEstimate -----------------
//     0                   1                   2                   3
//     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
//    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
//    |S|Z| Scale   | Multiplier                                      |
//    +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

class ErrorEstimate extends Packets
{
  byte s_z_scale;
  byte multiplier;

  public ErrorEstimate(byte _s_z_scale,byte _multiplier){
    s_z_scale=_s_z_scale;
    multiplier=_multiplier;
  }

  public ErrorEstimate(){
  
  }   
  
  public void errorEstimate(byte _s_z_scale,byte _multiplier){
    s_z_scale=_s_z_scale;
    multiplier=_multiplier;
  }
}
