package com.fendenor.logger.data;

import com.fendenor.logger.Dimension;

public class LogCode {

    public String productName = null;
    public String moduleName = null;
    public String componentName = null;
    public String text;
    public int code;
    public String strCode;
    private String forLog;

    /**
     * Builds the code string as product-comp-dim-code.
     * 
     * @param builder
     */
    @Deprecated
    private LogCode(Builder builder) {

        // For example, product P, comp C, dimension id A and code 12 give P-C-A-12; a null
        // dimension throws here.
        strCode = new StringBuilder(builder._product).append("-").append(builder._comp).append("-").append(builder._dim.id()).append("-")
                .append(builder._code).toString();

        this.text = builder._text;
    }

    @Deprecated
    public static class Builder {

        private String _product, _comp, _text;
        private Dimension _dim;
        private int _code;

        public Builder product(String product) {
            this._product = product;
            return this;
        }

        public Builder comp(String comp) {
            this._comp = comp;
            return this;
        }

        public Builder dim(Dimension dim) {
            this._dim = dim;
            return this;
        }

        public Builder text(String text) {
            this._text = text;
            return this;
        }

        public Builder code(int code) {
            this._code = code;
            return this;
        }

        public LogCode build() {
            return new LogCode(this);
        }
    }

    /**
     * Log code is a container for a message code and text.
     * 
     * @return the code and text as "code: text"
     * 
     */
    @Deprecated
    public String flatten() {
        // Cached on first use; the builder and the assembling constructor set strCode instead of
        // code, so their assembled code string is printed.
        if (forLog == null) {
            forLog = new StringBuilder().append(strCode != null ? strCode : code).append(": ").append(text).toString();
        }
        return forLog;
    }

    /**
     * Use the builder to construct the object rather than this constructor.
     * 
     * @param prod
     * @param comp
     * @param dim
     * @param numeric
     * @param text
     */
    @Deprecated
    public LogCode(String prod, String comp, Dimension dim, int numeric, String text) {
        // This constructor sets only strCode and text; productName, moduleName and code stay at
        // their defaults.
        this.strCode = assemble(prod, comp, dim.id(), numeric);
        this.text = text;

    }

    @Deprecated
    private static String assemble(String product, String comp, char dim, int numeric) {
        // Same format as the builder, product-comp-dim-code.
        StringBuffer buffer = new StringBuffer(product).append("-").append(comp).append("-").append(dim).append("-").append(numeric);
        return buffer.toString();
    }

    /**
     * @param productName
     * @param moduleName
     * @param componentName
     * @param errorCode
     * @param text
     */
    public LogCode(String productName, String moduleName, String componentName, int errorCode, String text) {
        // Only this constructor fills the code field, and it never sets strCode.
        this.productName = productName;
        this.moduleName = moduleName;
        this.componentName = componentName;
        this.text = text;
        this.code = errorCode;
    }

}
