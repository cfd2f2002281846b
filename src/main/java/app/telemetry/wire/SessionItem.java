package app.telemetry.wire;

import java.util.ArrayList;
import java.util.List;

/**
 * One session: id, start and end time, duration and the pages seen (ids as in SessionField).
 */
public class SessionItem implements Struct {
    public String id;
    public long startTime;
    public long endTime;
    public long duration;
    public List<Page> pages;

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    @Override
    public void write(Protocol oprot) {
        oprot.writeFieldBegin(new FieldHeader("id", TypeCodes.TYPE_STRING, SessionField.ID.getId()));
        oprot.writeString(id);
        oprot.writeFieldBegin(new FieldHeader("start_time", TypeCodes.TYPE_I64, SessionField.START_TIME.getId()));
        oprot.writeI64(startTime);
        oprot.writeFieldBegin(new FieldHeader("end_time", TypeCodes.TYPE_I64, SessionField.END_TIME.getId()));
        oprot.writeI64(endTime);
        oprot.writeFieldBegin(new FieldHeader("duration", TypeCodes.TYPE_I64, SessionField.DURATION.getId()));
        oprot.writeI64(duration);
        if (pages != null) {
            oprot.writeFieldBegin(new FieldHeader("pages", TypeCodes.TYPE_LIST, SessionField.PAGES.getId()));
            oprot.writeListBegin(new ListHeader(TypeCodes.TYPE_STRUCT, pages.size()));
            for (Page page : pages) {
                page.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public void read(Protocol iprot) {
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            SessionField field = SessionField.findByThriftId(f.fieldId);
            if (field == SessionField.ID && f.type == TypeCodes.TYPE_STRING) {
                id = iprot.readString();
            } else if (field == SessionField.START_TIME && f.type == TypeCodes.TYPE_I64) {
                startTime = iprot.readI64();
            } else if (field == SessionField.END_TIME && f.type == TypeCodes.TYPE_I64) {
                endTime = iprot.readI64();
            } else if (field == SessionField.DURATION && f.type == TypeCodes.TYPE_I64) {
                duration = iprot.readI64();
            } else if (field == SessionField.PAGES && f.type == TypeCodes.TYPE_LIST) {
                ListHeader list = iprot.readListBegin();
                pages = new ArrayList<Page>(list.size);
                for (int i = 0; i < list.size; i++) {
                    Page page = new Page();
                    page.read(iprot);
                    pages.add(page);
                }
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
    }
}
