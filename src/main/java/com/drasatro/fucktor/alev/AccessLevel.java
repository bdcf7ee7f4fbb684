/*
 * One key and level pair. toLine writes it as the key, a space and the level, and parseLine reads
 * that back by splitting at the last space, so keys may contain spaces.
 */
package com.drasatro.fucktor.alev;

public class AccessLevel {
    public int accessLevel;
    public String accessKey;
    public AccessLevel(){

    }
    public AccessLevel(String acKey, int acLevel){
        this.accessKey = acKey;
        this.accessLevel = acLevel;
    }
    public void setAccessLevel(int level){
        this.accessLevel = level;
    }
    public void setAccessKey(String accessKey){
        this.accessKey = accessKey;
    }
    public String getAccessKey(){
        return accessKey;
    }
    public int getAccessLevel(){
        return accessLevel;
    }
    public String toLine(){
        return accessKey+" "+accessLevel;
    }
    public static AccessLevel parseLine(String line) throws Exception{
        char chs[] = line.toCharArray();
        // Position of the last space separates the key from the level
        int position = -1;
        for(int i=0;i<chs.length;i++){
            if(chs[i] == ' ')
                position = i;
        }
        AccessLevel acLevel = null;
        // No space, or only a leading one, gives null, which loadFromFile skips.
        if(position>0){
            acLevel = new AccessLevel();
            acLevel.setAccessKey(line.substring(0, position).trim());
            // For "john doe 5" the key is "john doe" and the level 5; a non-integer tail throws
            // NumberFormatException.
            acLevel.setAccessLevel(Integer.parseInt(line.substring(position).trim()));
        }
        return acLevel;
    }
}
