/*
 * Holds the signed-in user's details as plain strings, filled through setters and read through
 * getters. It has no constructor, validation or parsing of its own, so each field stays null until
 * its setter is called.
 */
package com.telbeza.lonestar.repository.models;

/**
 * The signed-in user's details, as fetched by UserInfoFetcherService.
 */
public class User {
    private String userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String profession;
    private String specialty;
    /**
     * The creation date is kept as the text it was given; nothing here parses or checks its
     * format.
     */
    private String accCreationDate;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * This can be null: the tests expect a null last name when the server sends null for it, while
     * the other details still arrive.
     */
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getAccCreationDate() {
        return accCreationDate;
    }

    public void setAccCreationDate(String accCreationDate) {
        this.accCreationDate = accCreationDate;
    }
}
