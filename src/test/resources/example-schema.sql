CREATE TABLE IF NOT EXISTS t_example (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    cid BIGINT NOT NULL,
    bid VARCHAR(64) NOT NULL,
    status INT,
    name VARCHAR(64),
    remark VARCHAR(255) DEFAULT 'none',
    version INT,
    gmt_modified DATETIME,
    KEY idx_cid_bid (cid, bid)
);

CREATE TABLE IF NOT EXISTS t_plain (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    cid BIGINT NOT NULL,
    bid VARCHAR(64) NOT NULL,
    status INT,
    name VARCHAR(64),
    gmt_modified DATETIME,
    KEY idx_cid_bid (cid, bid)
);
