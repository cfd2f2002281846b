package app.telemetry.wire;

class GeoLocationStandardSchemeFactory
  implements ImprintSourceFactory
{
  @Override
  public Scheme getScheme()
  {
    // A new StandardScheme is built on every call; nothing is cached.
    return newScheme();
  }
  
  public StandardScheme newScheme()
  {
    return new StandardScheme();
  }
}
