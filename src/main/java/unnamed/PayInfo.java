/*
 * Holds the result that PayCodes.createPayInfo fills in. Setters are package-private, so only code
 * in this package writes it, while the getters are public. price is the requested amount divided
 * by parts. freeDest and freeCommand stay null unless the chosen route was marked free.
 */
package unnamed;

public final class PayInfo {

    /**
     * Slot number of the chosen code, 1 or 2, as set by createPayInfo.
     */
    private int parts;
    private String smsDest;
    private String freeCommand;
    private String description;
    private String smsCommand;
    private String freeDest;
    private int price;

    public PayInfo() {
    }

    public final int getPrice() {
        return this.price;
    }

    public final String getSmsCommand() {
        return this.smsCommand;
    }

    public final String getSmsDest() {
        return this.smsDest;
    }

    public final int getParts() {
        return this.parts;
    }

    public final String getFreeCommand() {
        return this.freeCommand;
    }

    public final String getFreeDest() {
        return this.freeDest;
    }

    public final String getDescription() {
        return this.description;
    }

    final void setFreeDest(String freeDest) {
        this.freeDest = freeDest;
    }

    final void setFreeCommand(String freeCommand) {
        this.freeCommand = freeCommand;
    }

    final void setParts(int parts) {
        this.parts = parts;
    }

    final void setSmsDest(String smsDest) {
        this.smsDest = smsDest;
    }

    final void setSmsCommand(String smsCommand) {
        this.smsCommand = smsCommand;
    }

    final void setPrice(int price) {
        this.price = price;
    }

    final void setDescription(String description) {
        this.description = description;
    }
}
