package com.dordator.bleeboylight.model;

/**
 * A song found in MediaStore: its row id, title, artist, file path and album.
 */
public class Song {

    private long id;
    private String title;
    private String artist;
    private String file;
    private String album;

    public Song(long id, String title, String artist, String file, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.file = file;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getFile() {
        return file;
    }

    public String getAlbum() {
        return album;
    }
}
