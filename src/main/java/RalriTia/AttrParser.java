package RalriTia;

//Parse a string containing key value pairs.
class AttrParser {

    /**
     * Source is read left to right once; pos only moves forward, and key and value hold the last
     * pair parsed.
     */
    private String source;
    private String key;
    private String value;
    private int pos;

    //Constructor
    AttrParser(String source) {
        this.source = source;
        pos = 0;
    }

    //Parse the next key value pairs. Returns false if all pairs are parsed.
    boolean nextPair() {
        if (pos >= source.length())
            return false;

        // read the pair. Use , as separator between pairs.
        int nextPos = source.indexOf(',', pos);
        // With no further comma the pair runs to the end of the string, and pos then passes the
        // length, so the next call returns false.
        if (-1 == nextPos)
            nextPos = source.length();

        // The keyName will be between current position to the nextPos
        // Now find the position of the = sign. The keyValue will be
        // between the equal sign and the nextPos.
        int equalPos = source.indexOf('=', pos);
        // An equal sign after the next comma belongs to a later pair, so "a,b=c" first gives key
        // "a" with an empty value.
        if ((-1 == equalPos) || (equalPos >= nextPos)) {
            // no equal sign is found between pos and nextPos
            key = source.substring(pos, nextPos);
            value = "";
        } else {
            key = source.substring(pos, equalPos);
            value = source.substring(equalPos + 1, nextPos);
        }

        // Advance to next position
        pos = nextPos + 1;
        return true;
    }

    //Read the rest of the string until c (or end of string), then parse the next key=value pair from there.
    String readUntil(char c) {
        if (pos >= source.length())
            return "";

        int endPos = source.indexOf(c, pos);
        if (-1 == endPos)
            endPos = source.length();

        String ret = source.substring(pos, endPos);
        // Pos is left on c itself, so the pair parsed next begins with c. When c is ',', that pair
        // is empty and only skips the comma.
        pos = endPos;
        nextPair();
        return ret;
    }

    //Get the key of the current key value pair.
    String getKey() { return key; }

    //Get the value of the current key value pair.
    String getValue() { return value; }
}
