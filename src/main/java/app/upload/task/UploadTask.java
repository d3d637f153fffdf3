package app.upload.task;
