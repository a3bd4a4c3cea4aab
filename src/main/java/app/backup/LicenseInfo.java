/*
 * Holds one licence's five text fields, set once in the constructor and never changed. isValid
 * answers true only when status is exactly "vazi". A null status gives false, because equals is
 * called on the literal.
 */
package app.backup;

/** A licence as the app shows it: plan, valid-until date, id, issue date and status. */
public final class LicenseInfo {
    public final String plan;
    public final String validUntil;
    public final String licenseId;
    public final String issuedOn;
    public final String status;

    public LicenseInfo(String plan, String validUntil, String licenseId, String issuedOn, String status) {
        this.plan = plan;
        this.validUntil = validUntil;
        this.licenseId = licenseId;
        this.issuedOn = issuedOn;
        this.status = status;
    }

    public final boolean isValid() {
        return "vazi".equals(this.status);
    }
}
