/*
 * class ErrorEstimate holds a scale and a multiplier
 * 
 * 
 * */

class ErrorEstimate extends Packets
{
  byte s_z_scale;
  byte multiplier;

  public ErrorEstimate(byte scale,byte mu)
  {
    super();
    s_z_scale=scale;
    multiplier=mu;
  }

  
  public ErrorEstimate()
  {
    super();
  }

  public void errorEstimate(byte scale,byte mu)
  {
    s_z_scale=scale;
    multiplier=mu;
    
  }
  

 
}
