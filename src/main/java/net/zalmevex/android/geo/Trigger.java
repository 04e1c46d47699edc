/*
 * Value types describing what started a location or zone evaluation. Each Trigger records its
 * creation time and keeps an intended start date and a description. The fence-based subtypes add a
 * FenceDirection and an inner flag, and FenceTrigger also adds a zone id. ScheduleTrigger and
 * AppTrigger add no fields and differ from the base only by their type.
 */
package net.zalmevex.android.geo;

import java.util.Date;

import net.zalmevex.android.geo.ZoneProcessor.FenceDirection;

public class Trigger {
    private final Date created;
    private final Date intendedStartDate;
    private final String description;

    public Trigger(Date intendedStartDate, String description) {
        // created records when the object was built and is independent of intendedStartDate, which
        // may lie earlier or later.
        this.created = new Date();
        this.intendedStartDate = intendedStartDate;
        this.description = description;
    }

    public Date getCreated() {
        return created;
    }

    public Date getIntendedStartDate() {
        return intendedStartDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The class is private, but its public getters stay callable on the public subclasses that
     * extend it.
     */
    private static class GenericFenceTrigger extends Trigger {
        protected final FenceDirection direction;
        protected final boolean isInner;
        public GenericFenceTrigger(Date intendedStartDate, String description, FenceDirection direction, boolean inner) {
            super(intendedStartDate, description);
            this.direction = direction;
            this.isInner = inner;
        }

        public FenceDirection getDirection() {
            return direction;
        }

        public boolean isInner() {
            return isInner;
        }
    }

    /**
     * Differs from FenceTrigger only in having no zone id.
     */
    public static class OnTheFlyTrigger extends GenericFenceTrigger {
        public OnTheFlyTrigger(Date intendedStartDate, String description, FenceDirection direction, boolean inner) {
            super(intendedStartDate, description, direction, inner);
        }
    }

    public static class FenceTrigger extends GenericFenceTrigger {
        private final String zoneId;
        public FenceTrigger(Date intendedStartDate, String description, FenceDirection direction, boolean inner, String zoneId) {
            super(intendedStartDate, description, direction, inner);
            this.zoneId = zoneId;
        }

        public String getZoneId() {
            return zoneId;
        }
    }

    public static class ScheduleTrigger extends Trigger {
        public ScheduleTrigger(Date intendedStartDate, String description) {
            super(intendedStartDate, description);
        }
    }

    public static class AppTrigger extends Trigger {
        public AppTrigger(Date intendedStartDate, String description) {
            super(intendedStartDate, description);
        }
    }
}
