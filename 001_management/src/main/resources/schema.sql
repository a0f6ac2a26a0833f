CREATE TABLE IF NOT EXISTS Users (
    user_login VARCHAR(50) NOT NULL PRIMARY KEY,
    password VARCHAR(100) NOT NULL,
    status TINYINT NOT NULL DEFAULT 1,
    force_change_pw TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS User_Role (
    user_login VARCHAR(50) NOT NULL,
    role_id INT NOT NULL,
    PRIMARY KEY (user_login, role_id)
);
