/*
 * Holds every section of one upload in nullable public fields, where null means absent, and hands
 * encoding to a new EnvelopeTupleScheme on each read or write. The tuple scheme casts the protocol
 * to BitSetCodec, so only such a protocol can encode an Envelope. Writing calls write on appInfo,
 * record, adapter and extra without checking for null, so all four must be assigned before write.
 */
package app.telemetry.wire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What one upload carries: app, record, adapter and extra (required), then the optional location,
 * channels, sessions, imprint, id tracking, connection, session and counters.
 */
public class Envelope implements Struct {
    public AppInfoStruct appInfo;
    public RecordStruct record;
    public AdapterStruct adapter;
    public ExtraStruct extra;
    public LocationStruct location;
    public List<ChannelItem> channels;
    public List<SessionItem> sessions;
    public Imprint imprint;
    public IdTracking idTracking;
    public AdapterStruct connection;
    public AdapterStruct session;
    public Map<String, Integer> counters;

    public boolean isSetAppInfo() {
        return appInfo != null;
    }

    /**
     * Presence means the field is non-null. Passing true leaves the field alone, and passing false
     * sets it to null. Each setXIsSet method below follows the same rule.
     */
    public void setAppInfoIsSet(boolean set) {
        if (!set) {
            appInfo = null;
        }
    }

    public boolean isSetRecord() {
        return record != null;
    }

    public void setRecordIsSet(boolean set) {
        if (!set) {
            record = null;
        }
    }

    public boolean isSetAdapter() {
        return adapter != null;
    }

    public void setAdapterIsSet(boolean set) {
        if (!set) {
            adapter = null;
        }
    }

    public boolean isSetExtra() {
        return extra != null;
    }

    public void setExtraIsSet(boolean set) {
        if (!set) {
            extra = null;
        }
    }

    public boolean isSetLocation() {
        return location != null;
    }

    public void setLocationIsSet(boolean set) {
        if (!set) {
            location = null;
        }
    }

    public boolean isSetChannels() {
        return channels != null;
    }

    public void setChannelsIsSet(boolean set) {
        if (!set) {
            channels = null;
        }
    }

    public boolean isSetSessions() {
        return sessions != null;
    }

    public void setSessionsIsSet(boolean set) {
        if (!set) {
            sessions = null;
        }
    }

    public boolean isSetImprint() {
        return imprint != null;
    }

    public void setImprintIsSet(boolean set) {
        if (!set) {
            imprint = null;
        }
    }

    public boolean isSetIdTracking() {
        return idTracking != null;
    }

    public void setIdTrackingIsSet(boolean set) {
        if (!set) {
            idTracking = null;
        }
    }

    public boolean isSetConnection() {
        return connection != null;
    }

    public void setConnectionIsSet(boolean set) {
        if (!set) {
            connection = null;
        }
    }

    public boolean isSetSession() {
        return session != null;
    }

    public void setSessionIsSet(boolean set) {
        if (!set) {
            session = null;
        }
    }

    public boolean isSetCounters() {
        return counters != null;
    }

    public void setCountersIsSet(boolean set) {
        if (!set) {
            counters = null;
        }
    }

    /**
     * Each fluent setter returns this so calls can chain, for example new
     * Envelope().setAppInfo(a).setRecord(r).
     */
    public Envelope setAppInfo(AppInfoStruct appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public Envelope setRecord(RecordStruct record) {
        this.record = record;
        return this;
    }

    public Envelope setAdapter(AdapterStruct adapter) {
        this.adapter = adapter;
        return this;
    }

    public Envelope setExtra(ExtraStruct extra) {
        this.extra = extra;
        return this;
    }

    public Envelope setChannels(List<ChannelItem> channels) {
        this.channels = channels;
        return this;
    }

    public Envelope setSessions(List<SessionItem> sessions) {
        this.sessions = sessions;
        return this;
    }

    public Envelope setImprint(Imprint imprint) {
        this.imprint = imprint;
        return this;
    }

    public Envelope setIdTracking(IdTracking idTracking) {
        this.idTracking = idTracking;
        return this;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /**
     * Returns zero while channels is null, so loops bounded by it work before any channel exists.
     */
    public int getChannelsSize() {
        return channels == null ? 0 : channels.size();
    }

    public void addToChannels(ChannelItem channel) {
        if (channels == null) {
            channels = new ArrayList<ChannelItem>();
        }
        channels.add(channel);
    }

    /**
     * The channel of the given name, added when missing.
     */
    public ChannelItem channel(String name) {
        // Scans linearly by name and returns the first match, so when names are duplicated the
        // later channels are never returned. A null name throws NullPointerException at equals.
        for (int i = 0; i < getChannelsSize(); i++) {
            if (name.equals(channels.get(i).getName())) {
                return channels.get(i);
            }
        }
        // With no match, the new channel is appended, so a second call with the same name finds it
        // rather than adding another.
        ChannelItem channel = new ChannelItem();
        channel.setName(name);
        addToChannels(channel);
        return channel;
    }

    @Override
    public void read(Protocol protocol) {
        new EnvelopeTupleScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new EnvelopeTupleScheme().write(protocol, this);
    }
}
