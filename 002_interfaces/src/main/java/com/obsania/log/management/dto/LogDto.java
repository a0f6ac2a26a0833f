package com.obsania.log.management.dto;

/**
 * A stored log: its id and the fields it was created with.
 */
public class LogDto extends CreateLogDto {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
