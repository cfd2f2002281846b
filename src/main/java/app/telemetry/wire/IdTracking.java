/*
 * Holds tracking state for the wire format: a required map of IdSnapshot entries keyed by string,
 * an optional list of ImprintHistoryEntry journals and an optional checksum string. A field counts
 * as set exactly when it is non-null, so the isSet, unset and setXIsSet methods all work on
 * nullness. read and write look up a scheme factory by the protocol's scheme class and hand the
 * field-by-field work to it. Java serialization goes through that same path, using a BinaryCodec
 * over the object stream.
 */
package app.telemetry.wire;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdTracking
  implements Struct, Serializable, Cloneable
{
  static final StructDescriptor STRUCT_DESC = new StructDescriptor("IdTracking");
  static final FieldHeader SNAPSHOTS_FIELD_DESC = new FieldHeader("snapshots", (byte)13, (short)1);
  static final FieldHeader JOURNALS_FIELD_DESC = new FieldHeader("journals", (byte)15, (short)2);
  static final FieldHeader CHECKSUM_FIELD_DESC = new FieldHeader("checksum", (byte)11, (short)3);
  /**
   * Keyed by the scheme class a Protocol reports; filled once in the static block with a standard
   * and a tuple factory.
   */
  private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEME_FACTORIES = new HashMap();
  public static final Map<IdTrackingField, FieldMeta> META_DATA_MAP;
  
  public IdTracking()
  {
    // Lists the fields that may be absent; snapshots is left out because validate requires it.
    this.optionals = new IdTrackingField[] { IdTrackingField.JOURNALS, IdTrackingField.CHECKSUM };
  }
  
  @Override
  public FieldIdEnum fieldForId(int fieldId)
  {
    return findFieldById(fieldId);
  }
  
  @Override
  public Struct deepCopy()
  {
    return copy();
  }
  
  private IdTrackingField[] optionals;
  public Map<String, IdSnapshot> snapshots;
  public List<ImprintHistoryEntry> journals;
  public String checksum;
  
  /**
   * Deep copy: each IdSnapshot and each ImprintHistoryEntry is copied through its own copy
   * constructor, while map keys and the checksum are shared because String is immutable. Fields
   * unset in other stay null here.
   */
  public IdTracking(IdTracking other)
  {
    this.optionals = new IdTrackingField[] { IdTrackingField.JOURNALS, IdTrackingField.CHECKSUM };
    if (other.isSetSnapshots())
    {
      Map<String, IdSnapshot> __this__snapshots = new HashMap();
      for (Map.Entry<String, IdSnapshot> other_element : other.snapshots.entrySet())
      {
        String other_element_key = other_element.getKey();
        IdSnapshot other_element_value = other_element.getValue();
        
        String __this__snapshots_copy_key = other_element_key;
        IdSnapshot __this__snapshots_copy_value = new IdSnapshot(other_element_value);
        
        __this__snapshots.put(__this__snapshots_copy_key, __this__snapshots_copy_value);
      }
      this.snapshots = __this__snapshots;
    }
    if (other.isSetJournals())
    {
      List<ImprintHistoryEntry> __this__journals = new ArrayList();
      for (ImprintHistoryEntry other_element : other.journals) {
        __this__journals.add(new ImprintHistoryEntry(other_element));
      }
      this.journals = __this__journals;
    }
    if (other.isSetChecksum()) {
      this.checksum = other.checksum;
    }
  }
  
  /**
   * Stores the given map itself rather than a copy, so later changes the caller makes to it show
   * through this object.
   */
  public IdTracking(Map<String, IdSnapshot> snapshots)
  {
    this();
    this.snapshots = snapshots;
  }
  
  public IdTracking copy()
  {
    return new IdTracking(this);
  }
  
  @Override
  public void clear()
  {
    this.snapshots = null;
    this.journals = null;
    this.checksum = null;
  }
  
  public int getSnapshotsSize()
  {
    return this.snapshots == null ? 0 : this.snapshots.size();
  }
  
  /**
   * Creates a HashMap on first use, so calling this on an instance with snapshots unset also marks
   * snapshots as set.
   */
  public void putToSnapshots(String key, IdSnapshot val)
  {
    if (this.snapshots == null) {
      this.snapshots = new HashMap();
    }
    this.snapshots.put(key, val);
  }
  
  public Map<String, IdSnapshot> getSnapshots()
  {
    return this.snapshots;
  }
  
  public IdTracking setSnapshots(Map<String, IdSnapshot> snapshots)
  {
    this.snapshots = snapshots;
    return this;
  }
  
  public void unsetSnapshots()
  {
    this.snapshots = null;
  }
  
  public boolean isSetSnapshots()
  {
    return this.snapshots != null;
  }
  
  /**
   * Passing true changes nothing, because set-ness follows from the field being non-null; only
   * false has an effect.
   */
  public void setSnapshotsIsSet(boolean isSet)
  {
    if (!isSet) {
      this.snapshots = null;
    }
  }
  
  public int getJournalsSize()
  {
    return this.journals == null ? 0 : this.journals.size();
  }
  
  /**
   * Returns null rather than an empty iterator when journals is unset.
   */
  public Iterator<ImprintHistoryEntry> getJournalsIterator()
  {
    return this.journals == null ? null : this.journals.iterator();
  }
  
  public void addToJournals(ImprintHistoryEntry elem)
  {
    if (this.journals == null) {
      this.journals = new ArrayList();
    }
    this.journals.add(elem);
  }
  
  public List<ImprintHistoryEntry> getJournals()
  {
    return this.journals;
  }
  
  public IdTracking setJournals(List<ImprintHistoryEntry> journals)
  {
    this.journals = journals;
    return this;
  }
  
  public void unsetJournals()
  {
    this.journals = null;
  }
  
  public boolean isSetJournals()
  {
    return this.journals != null;
  }
  
  public void setJournalsIsSet(boolean isSet)
  {
    if (!isSet) {
      this.journals = null;
    }
  }
  
  public String getChecksum()
  {
    return this.checksum;
  }
  
  public IdTracking setChecksum(String checksum)
  {
    this.checksum = checksum;
    return this;
  }
  
  public void unsetChecksum()
  {
    this.checksum = null;
  }
  
  public boolean isSetChecksum()
  {
    return this.checksum != null;
  }
  
  public void setChecksumIsSet(boolean isSet)
  {
    if (!isSet) {
      this.checksum = null;
    }
  }
  
  public IdTrackingField findFieldById(int fieldId)
  {
    return IdTrackingField.findByThriftId(fieldId);
  }
  
  @Override
  public void read(Protocol protocol)
    throws ProtocolException
  {
    // A protocol whose getScheme returns BinaryStruct.class gets the standard scheme, and one
    // returning AbstractCodec.class gets the tuple scheme; the scheme then fills this instance in
    // place.
    SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().read(protocol, this);
  }
  
  @Override
  public void write(Protocol protocol)
    throws ProtocolException2
  {
    SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().write(protocol, this);
  }
  
  @Override
  public String toString()
  {
    // snapshots is always printed, null or not, while journals and checksum appear only when set,
    // so an unset optional leaves no trace in the text.
    StringBuilder sb = new StringBuilder("IdTracking(");
    sb.append("snapshots:");
    if (this.snapshots == null) {
      sb.append("null");
    } else {
      sb.append(this.snapshots);
    }
    if (isSetJournals())
    {
      sb.append(", ");
      sb.append("journals:");
      if (this.journals == null) {
        sb.append("null");
      } else {
        sb.append(this.journals);
      }
    }
    if (isSetChecksum())
    {
      sb.append(", ");
      sb.append("checksum:");
      if (this.checksum == null) {
        sb.append("null");
      } else {
        sb.append(this.checksum);
      }
    }
    sb.append(")");
    return sb.toString();
  }
  
  public void validate()
    throws ProtocolException2
  {
    // Only snapshots is checked; journals and checksum may be null.
    if (this.snapshots == null) {
      throw new ProtocolException2("Required field 'snapshots' was not present! Struct: " + toString());
    }
  }
  
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      // Wrapping the object stream in a BinaryCodec makes Java serialization carry the same binary
      // form as write, and a ProtocolException is rethrown as an IOException that keeps only its
      // message.
      write(new BinaryCodec(new StreamTransport(out)));
    }
    catch (ProtocolException te)
    {
      throw new IOException(te.getMessage());
    }
  }
  
  private void readObject(ObjectInputStream in)
    throws IOException
  {
    try
    {
      read(new BinaryCodec(new StreamTransport(in)));
    }
    catch (ProtocolException te)
    {
      throw new IOException(te.getMessage());
    }
  }
  
  static
  {
    SCHEME_FACTORIES.put(BinaryStruct.class, new IdTrackingStandardSchemeFactory());
    SCHEME_FACTORIES.put(AbstractCodec.class, new IdTrackingTupleSchemeFactory());
    // An EnumMap keeps entries in IdTrackingField order; the finished map is wrapped as
    // unmodifiable and registered with FieldMeta under IdTracking.class.
    Map<IdTrackingField, FieldMeta> tmpMap = new EnumMap(IdTrackingField.class);
    tmpMap.put(IdTrackingField.SNAPSHOTS, new FieldMeta("snapshots", (byte)1, new BinaryPair((byte)13, new TaggedValue((byte)11), new StructValueMeta((byte)12, IdSnapshot.class))));
    
    tmpMap.put(IdTrackingField.JOURNALS, new FieldMeta("journals", (byte)2, new NestedTypeInfo((byte)15, new StructValueMeta((byte)12, ImprintHistoryEntry.class))));
    
    tmpMap.put(IdTrackingField.CHECKSUM, new FieldMeta("checksum", (byte)2, new TaggedValue((byte)11)));
    
    META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
    FieldMeta.register(IdTracking.class, META_DATA_MAP);
  }
}
