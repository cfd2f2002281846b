package app.telemetry.wire;

class GeoLocationStandardSchemeFactory
  implements ImprintSourceFactory
{
  @Override
  public Scheme getScheme()
  {
    // A new GeoLocationStandardScheme is built on every call; nothing is cached.
    return newScheme();
  }
  
  public GeoLocationStandardScheme newScheme()
  {
    return new GeoLocationStandardScheme();
  }
}
