-- Example shop schema: read by the tests and the example.
CREATE TABLE user (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(64),
    code VARCHAR(32) UNIQUE
);

CREATE TABLE orders (
    id BIGINT NOT NULL PRIMARY KEY,
    user_id BIGINT,
    amount DECIMAL(10, 2),
    created_at DATETIME,
    FOREIGN KEY (user_id) REFERENCES user (id)
);

CREATE TABLE category (
    id INT NOT NULL PRIMARY KEY,
    parent_id INT,
    name VARCHAR(64),
    FOREIGN KEY (parent_id) REFERENCES category (id)
);

CREATE TABLE user_profile (
    user_id VARCHAR(32) NOT NULL PRIMARY KEY,
    nickname VARCHAR(64),
    FOREIGN KEY (user_id) REFERENCES user (code)
);

CREATE TABLE visit_log (
    user_id BIGINT,
    page VARCHAR(255),
    visit_time DATETIME
);
