CREATE DATABASE IF NOT EXISTS log_operate;
CREATE DATABASE IF NOT EXISTS log_operate_test;
CREATE USER IF NOT EXISTS 'log_operate'@'localhost' IDENTIFIED BY 'log_operate';
CREATE USER IF NOT EXISTS 'log_operate'@'127.0.0.1' IDENTIFIED BY 'log_operate';
GRANT ALL ON log_operate.* TO 'log_operate'@'localhost';
GRANT ALL ON log_operate.* TO 'log_operate'@'127.0.0.1';
GRANT ALL ON log_operate_test.* TO 'log_operate'@'localhost';
GRANT ALL ON log_operate_test.* TO 'log_operate'@'127.0.0.1';
